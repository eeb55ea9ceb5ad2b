/*
 * Dialog button listener that cancels the dialog it belongs to whenever the button is clicked.
 */
package com.brivarix.plane;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final PlaneView gameView;

	CancelClickListener(PlaneView gameView) {
		this.gameView = gameView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
