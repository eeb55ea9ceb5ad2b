/*
 * Click handler that dismisses the dialog before asking the shared MainActivity.activity to exit
 * the game.
 */
package com.brivarix.plane;

import android.content.DialogInterface;

/**
 * OK of the exit dialog: closes it and exits the game.
 */
class RetryDialogListener implements DialogInterface.OnClickListener {
	RetryDialogListener(PlaneView gameView) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		MainActivity.activity.exitGame();
	}
}
