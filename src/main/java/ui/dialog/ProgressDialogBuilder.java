/*
 * Extends ProgressDialog with one call that sets an optional string-resource message and then
 * shows the dialog.
 */
package ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner dialog shown while a request runs, with an optional message.
 */
public class ProgressDialogBuilder extends ProgressDialog {

    public ProgressDialogBuilder(Context context) {
        super(context);
    }

    /**
     * Shows the dialog; -1 shows the spinner alone.
     */
    public void showMessage(int messageId) {
        // -1 skips setMessage, so a message set by an earlier call stays shown.
        if (messageId != -1) {
            setMessage(getContext().getString(messageId));
        }
        show();
    }
}
