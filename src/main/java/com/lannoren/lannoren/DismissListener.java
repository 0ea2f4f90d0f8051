package com.lannoren.lannoren;

import android.content.DialogInterface;

/**
 * Listener for the OK button of the Not Authorized dialog.
 */
public final class DismissListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The alert dialog closes by itself once the button is pressed.
	}
}
