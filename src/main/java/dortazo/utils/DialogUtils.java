package dortazo.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import dortazo.ime.telrezo.R;

public final class DialogUtils {
    private DialogUtils() {
    }

    /**
     * A dialog that shows the message {@code messageId} with one OK button, which closes it.
     */
    public static Dialog createSimpleDialog(Context context, int messageId) {
        return new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
