package com.selnovia.wxhks.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.selnovia.wxhks.R;
import com.selnovia.wxhks.ui.LoadingActivity;
import com.selnovia.wxhks.ui.LoginActivity;
import com.selnovia.wxhks.ui.LoginByTelActivity;
import com.selnovia.wxhks.ui.i.VipCenterActivity;

/**
 * Dialog with a message and two buttons. What each button does depends on which activity hosts it,
 * so the context passed in must be an Activity whenever a branch casts it.
 */
public class TipDialog extends Dialog {

    private Context context;

    private String tip;

    public TipDialog(@NonNull Context context, String message) {
        super(context, R.style.ActionSheetDialogStyle);
        // Tapping outside does not close it, but the back key still can, because cancelable keeps
        // its default.
        setCanceledOnTouchOutside(false);
        tip = message;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tips);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.getDecorView().setPadding(0, 0, 0, 0);
        TextView textView = (TextView) findViewById(R.id.tv_content);
        textView.setText(tip);
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "EXTRA" is true only when the host is LoadingActivity. The LoginActivity-named
                // flag is true for either login screen.
                getContext().startActivity(new Intent(getContext(), VipCenterActivity.class)
                        .putExtra("EXTRA", context instanceof LoadingActivity)
                        .putExtra(LoginActivity.class.getName(), (context instanceof LoginActivity) || (context instanceof LoginByTelActivity))
                );
                dismiss();
                // Only a LoadingActivity host is finished after OK; other hosts stay underneath
                // VipCenterActivity.
                if (context instanceof LoadingActivity) {
                    ((Activity) context).finish();
                }
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On a login screen cancel just closes the dialog. Anywhere else it opens
                // LoginActivity and finishes the host.
                if ((context instanceof LoginActivity) || (context instanceof LoginByTelActivity)) {
                    dismiss();
                } else {
                    dismiss();
                    context.startActivity(new Intent(context, LoginActivity.class));
                    ((Activity) context).finish();
                }
            }
        });
    }
}
