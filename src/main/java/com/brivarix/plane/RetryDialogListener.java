package com.brivarix.plane;

import android.content.DialogInterface;

/**
 * OK of the exit dialog: closes it and exits the game.
 */
class RetryDialogListener implements DialogInterface.OnClickListener {
	RetryDialogListener(PlaneView gameView) {
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		d.dismiss();
		MainActivity.activity.exitGame();
	}
}
