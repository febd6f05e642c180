package ui.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner dialog shown while a request runs, with an optional message.
 */
public class ProgressDialogBuilder extends ProgressDialog {

    private final Context owner;

    public ProgressDialogBuilder(Context context) {
        super(context);
        this.owner = context;
    }

    /**
     * Shows the dialog; -1 shows the spinner alone. Nothing shows over a finishing activity.
     */
    public void showMessage(int messageId) {
        if (messageId != -1) {
            setMessage(owner.getString(messageId));
        }
        if (owner instanceof Activity && ((Activity) owner).isFinishing()) {
            return;
        }
        show();
    }
}
