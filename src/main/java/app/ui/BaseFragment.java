/*
 * Base for screens built as support-library fragments: a subclass supplies a layout id and
 * initView, and sends server requests through one ProtocolHelper per attachment. The helper is
 * made in onAttach, used by sendRequest and by onFailed, and released in onDestroy, so requests
 * may only be sent between those two callbacks. Replies come back through the ProtocolCallback
 * methods. The base shows errors as toasts and turns an expired session into the application's
 * session-timeout prompt.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.ResponseHandlerInterface;

import app.MyApplication;
import app.ProtocolHelper;
import app.net.protocol.Request;
import app.util.ToastUtil;


/**
 * Base fragment: inflates getLayoutId, then calls initView once the view exists (so getView
 * works there). Requests go through its own ProtocolHelper, which reports back to this fragment.
 */
public abstract class BaseFragment extends Fragment implements ProtocolHelper.ProtocolCallback {

    /**
     * Replaced on every attach, so it always points at the current host activity.
     */
    ProtocolHelper mIProtocolHelper;

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void initView(Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Bound to the hosting activity, which also shows the progress dialog and hides the keyboard.
        mIProtocolHelper = new ProtocolHelper(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs again whenever the view is recreated, for example when the fragment returns from
        // the back stack, so initView must not assume it runs once.
        initView(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Cancels the pending requests of the host context, so no reply reaches a destroyed fragment.
        mIProtocolHelper.release();
        super.onDestroy();
    }

    /**
     * Sends the request with flag 0; execType 0 shows the progress dialog, -1 sends quietly.
     * A null handler lets ProtocolHelper report to onSuccess / onFailed.
     */
    public void sendRequest(Request request, ResponseHandlerInterface handler, int execType) {
        mIProtocolHelper.execute(request, handler, execType, 0);
    }

    public void showToast(@StringRes int id) {
        // Uses the application context so the toast holds no activity. The fragment must be
        // attached, because getActivity() is null otherwise.
        ToastUtil.getInstance().showShortRes(getActivity().getApplicationContext(), id);
    }

    /**
     * Subclasses read their own replies; the base has nothing to show.
     */
    @Override
    public void onSuccess(Request protocol) {
    }

    /**
     * Shows the error as a toast; handleError sends login expiry to onRelogin instead.
     */
    @Override
    public void onFailed(Request protocol, Throwable e) {
        mIProtocolHelper.handleError(e);
    }

    @Override
    public void onRelogin(Throwable e) {
        // The session-timeout prompt belongs to the application object, so every screen shows the
        // same one.
        MyApplication.getInstance().showSessionTimeout();
    }
}
