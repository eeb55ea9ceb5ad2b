package com.brivarix.plane;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final PlaneView gameView;

	CancelClickListener(PlaneView plane_surface_view) {
		this.gameView = plane_surface_view;
	}

	/**
	 * Any button cancels the dialog, and which is ignored.
	 */
	@Override
	public void onClick(DialogInterface d, int which) {
		d.cancel();
	}
}
