package com.selnovia.wxhks.dialog;

import app.util.PrefsUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckedTextView;

import app.MyApplication;

import com.selnovia.wxhks.R;
import com.selnovia.wxhks.ui.H5BrowerActivity;

import java.io.IOException;

/**
 * Consent dialog that can be closed only through its two buttons: exit kills the app, OK records
 * agreement.
 */
public class PrivacyDialog extends Dialog {
    private Context context;

    private PrivacyListener listener;

    public PrivacyDialog(@NonNull Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.context = context;
    }

    public PrivacyDialog setListener(PrivacyListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.getDecorView().setPadding(0, 0, 0, 0);
        CheckedTextView textView = (CheckedTextView) findViewById(R.id.tv_content);
        // A highlight color of 0 is fully transparent, so a tapped link leaves no colored
        // background.
        textView.setHighlightColor(0);
        SpannableString tip = new SpannableString(getContext().getString(R.string.privacy_tip));
        // Extras 13 and 14 make H5BrowerActivity load its protocol page with type=1 and type=2
        // respectively.
        LinkSpan userAgreementLink = new LinkSpan(getContext()) {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                ((Activity) context).startActivityForResult(new Intent(getContext(), H5BrowerActivity.class).putExtra(H5BrowerActivity.class.getSimpleName(), 13), 0);
            }
        };
        LinkSpan privacyPolicyLink = new LinkSpan(getContext()) {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                ((Activity) context).startActivityForResult(new Intent(getContext(), H5BrowerActivity.class).putExtra(H5BrowerActivity.class.getSimpleName(), 14), 0);
            }
        };
        // The span length 6 equals the character count of each bracketed title. privacy_tip must
        // contain each title, or indexOf gives -1 and setSpan throws.
        int userAgreementStart = tip.toString().indexOf("《用户协议》");
        int privacyPolicyStart = tip.toString().indexOf("《隐私政策》");
        tip.setSpan(userAgreementLink, userAgreementStart, userAgreementStart + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tip.setSpan(privacyPolicyLink, privacyPolicyStart, privacyPolicyStart + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The search for the second occurrence starts one past the first, so privacy_tip must hold
        // each title twice.
        int secondUserAgreementStart = tip.toString().indexOf("《用户协议》", userAgreementStart + 1);
        int secondPrivacyPolicyStart = tip.toString().indexOf("《隐私政策》", privacyPolicyStart + 1);
        tip.setSpan(new LinkSpan(getContext()) {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                ((Activity) context).startActivityForResult(new Intent(getContext(), H5BrowerActivity.class).putExtra(H5BrowerActivity.class.getSimpleName(), 13), 0);
            }
        }, secondUserAgreementStart, secondUserAgreementStart + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tip.setSpan(new LinkSpan(getContext()) {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                ((Activity) context).startActivityForResult(new Intent(getContext(), H5BrowerActivity.class).putExtra(H5BrowerActivity.class.getSimpleName(), 14), 0);
            }
        }, secondPrivacyPolicyStart, secondPrivacyPolicyStart + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(tip);
        // Without LinkMovementMethod, clicks on the ClickableSpans are not delivered.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.getInstance().killApp();
            }
        });
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // If storing the consent flag throws, it is only logged; the listener is still
                    // notified and the dialog still closes.
                    PrefsUtil.getInstance().putValue("PRIVACYPROTOCOL", true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAgreed();
                dismiss();
            }
        });
    }

    /**
     * Link text drawn in fixed blue without underline. The base onClick does nothing, and
     * subclasses supply the action.
     */
    public static class LinkSpan extends ClickableSpan {

        public LinkSpan(Context context) {

        }

        @Override
        public void onClick(View widget) {

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(0xFF1A70E2);
            ds.setUnderlineText(false);
        }
    }

    public interface PrivacyListener {
        void onAgreed();
    }

}
