/*
 * Shows toasts with a custom toast_normal layout through a shared singleton. The previous toast is
 * cancelled before each new one, so messages replace each other instead of queueing. showError()
 * turns a Throwable into a user-facing message and shows it as a long toast.
 */
package app.util;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import core.error.ApiException;
import core.error.LocalizedException;

import org.cj.R;

public class ToastUtil {

    /**
     * Created eagerly, so the null check in getInstance() only matters if instance is reassigned.
     */
    volatile static ToastUtil instance=new ToastUtil();
    private ToastUtil() {
    }
    public static ToastUtil getInstance(){
        if (instance ==null) {
            synchronized (ToastUtil.class) {
                if (instance ==null){
                    instance =new ToastUtil();
                }
            }
        }
        return instance;
    }

    Toast toast;

    /**
     * The message goes into the layout's progress_message TextView; showShort differs only in
     * using LENGTH_SHORT.
     */
    public void showLong(final Context context, String message){
        cancelToast();
        toast=new Toast(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.toast_normal, null);
        TextView text = (TextView) layout.findViewById(R.id.progress_message);
        text.setText(message);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
    public void showShortRes(Context context, @StringRes int resMessage){
        showShort(context,context.getString(resMessage));
    }
    public void showShort(final Context context, String message){
        cancelToast();
        toast=new Toast(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.toast_normal, null);
        TextView text = (TextView) layout.findViewById(R.id.progress_message);
        text.setText(message);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Branch order matters: in this HttpClient port, HttpResponseException is a subclass of
     * ClientProtocolException. HTTP status errors therefore get connect_server_error, and only
     * other protocol failures reach server_not_response.
     */
    public void showError(Context context, Throwable throwable){
        String message;
        if (throwable instanceof ApiException){
            message=((ApiException) throwable).getErrorMessage();
        }else if (throwable instanceof cz.msebera.android.httpclient.conn.ConnectTimeoutException){
            message=context.getString(R.string.connect_server_timeout);
        }else if (throwable instanceof cz.msebera.android.httpclient.client.HttpResponseException){
            message=context.getString(R.string.connect_server_error);
        }else if (throwable instanceof SocketTimeoutException){
            message=context.getString(R.string.socket_timeout);
        }else if (throwable instanceof cz.msebera.android.httpclient.client.ClientProtocolException){
            message=context.getString(R.string.server_not_response);
        }else if (throwable instanceof UnsupportedEncodingException || throwable instanceof LocalizedException){
            message=context.getString(R.string.UnsupportedEncodingException);
        }else {
            //服务器错误
            message=throwable.getMessage();
        }
        // Unlisted types fall back to the throwable's own getMessage(), which may be null.
        showLong(context,message);
    }
    /**
     * Clearing the field after cancel() makes a second call do nothing and drops the reference to
     * the old toast.
     */
    public void cancelToast(){
        if (toast!=null)
            toast.cancel();
        toast=null;
    }
}
