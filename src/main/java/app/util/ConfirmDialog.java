/*
 * Shows one confirmation AlertDialog at a time through a shared singleton and reports the user's
 * choice to a ConfirmListener. Callers pass an Activity or a support Fragment as host. String
 * resources are resolved through that host's Activity, and each new dialog cancels the one still
 * showing from the previous call.
 */
package app.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

public class ConfirmDialog {

    private AlertDialog dialog;

    static ConfirmDialog instance = new ConfirmDialog();
    private ConfirmDialog(){}

    public static ConfirmDialog getInstance(){
        if (instance==null){
            instance=new ConfirmDialog();
        }
        return instance;
    }

    public interface ConfirmListener{
       public void onResult(boolean isConfirm);
    }
    /**
     * Returns silently when the host is neither an Activity nor a Fragment, or when the Fragment
     * is not attached, whereas showConfirmMessage throws.
     */
    public void showConfirm(int title,int msg,Object host, final ConfirmListener listener,boolean canCancle){

        Activity activity=null;
        if (host instanceof Activity){
            activity=((Activity) host);
        }else if (host instanceof Fragment){
            activity=((Fragment) host).getActivity();
        }
        if (activity==null)
            return;
        showConfirmMessage(activity.getString(title),activity.getString(msg),host,listener,canCancle);
    }
    public void showConfirmMessage(String title, String msg, Object host,final ConfirmListener listener,boolean canCancle){
        Activity activity=null;
        if (host instanceof Activity){
            activity=((Activity) host);
        }else if (host instanceof Fragment){
            activity=((Fragment) host).getActivity();
        }else
            throw new IllegalArgumentException("Argument 3 need Activity or Fragment");

        dialog = createDialog(activity);
        dialog.setTitle(title);
        // Turns each <br> in the message into a newline so the plain-text message shows line
        // breaks.
        dialog.setMessage(msg.replace("<br>", "\n"));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,activity.getString(org.cj.R.string.pickerview_submit),new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener!=null){
                    listener.onResult(true);
                }
            }
        });
        // canCancle only decides whether a negative button exists; closing the dialog any way
        // other than a button calls no listener.
        if (canCancle) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE,activity.getString(org.cj.R.string.pickerview_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener!=null){
                        listener.onResult(false);
                        ; }
                }
            });
        }
        dialog.show();
    }

    /**
     * Cancels the dialog still showing from a previous call, so only the newest one stays on
     * screen; the caller then stores the returned dialog in the field.
     */
    AlertDialog createDialog(Activity ac) {
        if (dialog != null && dialog.isShowing())
            dialog.cancel();

        dialog = null;
        return new AlertDialog.Builder(ac).create();

    }
}
