/*
 * Replaces the progress dialog on each show through a shared singleton: every show call dismisses
 * the previous dialog before building a new ProgressDialogBuilder. When the user cancels the
 * dialog, the HTTP client's requests for that context are cancelled.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;

import http.HttpClientHolder;
import ui.dialog.ProgressDialogBuilder;

public class ProgressHelper {

    ProgressDialogBuilder progressDialog;
    public static ProgressHelper instance=new ProgressHelper();
    private ProgressHelper(){}

    public static ProgressHelper getInstance() {
        return instance;
    }

    /**
     * Sticky: the value set by setCancelable() applies to every later dialog until it is changed
     * again.
     */
    boolean cancelable =false;

    /**
     * Returns the singleton so a show call can be chained.
     */
    public ProgressHelper setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return instance;
    }

    public void showWithMessage(final Context context, int messageId){
        // A messageId of -1 shows nothing here; showIfNeeded() is the path that passes -1 to the
        // builder.
        if (messageId==-1)
            return;
        // The earlier dialog is dismissed before it is replaced, since dismiss() only reaches the
        // newest one.
        dismiss();
        progressDialog=new ProgressDialogBuilder(context);
        progressDialog.showMessage(messageId);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(cancelable);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                HttpClientHolder.getInstance().getClient().cancelRequests(context,true);
            }
        });
    }
    public void showIfNeeded(final Context context,boolean showProgress){
        if (!showProgress)
            return;
        dismiss();
        progressDialog=new ProgressDialogBuilder(context);
        progressDialog.showMessage(-1);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(cancelable);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                HttpClientHolder.getInstance().getClient().cancelRequests(context,true);
            }
        });
    }


    /**
     * The field keeps the old builder after dismissal, so repeated calls dismiss the same object
     * again.
     */
    public void dismiss() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
