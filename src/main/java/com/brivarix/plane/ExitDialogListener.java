/*
 * Dismisses the clicked dialog first, then calls exitGame on the MainActivity passed to the
 * constructor.
 */
package com.brivarix.plane;

import android.content.DialogInterface;

/**
 * OK of the network-error dialog: closes it and exits the game.
 */
class ExitDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	ExitDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.exitGame();
	}
}
