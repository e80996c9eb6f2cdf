package com.fenrofen.visurv;

import android.content.DialogInterface;

/**
 * Closes the dialog it is attached to by cancelling it.
 */
final class CancelDialogListener implements DialogInterface.OnClickListener
{
    final VISurvActivity activity;

    CancelDialogListener(VISurvActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Ignores which button was pressed.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Cancelling rather than dismissing also fires any OnCancelListener, so this button
        // behaves like Back.
        dialog.cancel();
    }
}
