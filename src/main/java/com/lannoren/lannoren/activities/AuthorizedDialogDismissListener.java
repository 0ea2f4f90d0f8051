/*
 * Click handler for the business spinner's "not authorized" dialog; its empty body leaves closing
 * to AlertDialog.
 */
package com.lannoren.lannoren.activities;

import android.content.DialogInterface;

public final class AuthorizedDialogDismissListener implements DialogInterface.OnClickListener
    {
        @Override
        public final void onClick(DialogInterface dialog, int which)
        {
        }
    }
