/*
 * Shows the privacy agreement as a dialog-themed screen that cannot be dismissed by touching
 * outside it or by pressing back. Two clickable spans in the tip text open H5BrowerActivity with
 * different int extras. Disagreeing kills the app, and agreeing saves PRIVACYPROTOCOL as true and
 * closes the screen.
 */
package com.selnovia.wxhks.ui;

import app.util.PrefsUtil;
import app.MyApplication;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.selnovia.common.BaseActivity;
import com.selnovia.wxhks.R;
import com.selnovia.wxhks.dialog.PrivacyDialog.LinkSpan;

import java.io.IOException;

public class PrivacyProtocolActivity extends BaseActivity {
    @Override
    public void initView(Bundle icicle) {
        // The theme is set before setContentView so the layout is inflated with the dialog theme.
        setTheme(R.style.Dialog_Service);
        setContentView(R.layout.activity_privacyprotocal);
        setFinishOnTouchOutside(false);
        TextView tv = (TextView) findViewById(R.id.id_service);
        // A highlight color of 0 is fully transparent, so tapping a link leaves no colored
        // background.
        tv.setHighlightColor(0);
        SpannableString text = new SpannableString(getString(R.string.privacy_tip));
        LinkSpan agreementSpan = new LinkSpan(this) {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                startActivityForResult(new Intent(PrivacyProtocolActivity.this, H5BrowerActivity.class)
                        .putExtra(H5BrowerActivity.class.getSimpleName(), 13), 0);
            }
        };
        LinkSpan privacySpan = new LinkSpan(this) {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                startActivityForResult(new Intent(PrivacyProtocolActivity.this, H5BrowerActivity.class)
                        .putExtra(H5BrowerActivity.class.getSimpleName(), 14), 0);
            }
        };
        // Both spans are placed at fixed offsets from the first "《" in the text, e.g. if it is at
        // index 10 the first link covers 10 to 16 and the second 17 to 23, leaving one character
        // between them.
        int linkStart=text.toString().indexOf("《");
        text.setSpan(agreementSpan, linkStart, linkStart+6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(privacySpan, linkStart + 7, linkStart + 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(text);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.id_protocoldisagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.getInstance().killApp();
            }
        });
        findViewById(R.id.id_protocalagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A failed save is only printed and the screen still closes.
                    PrefsUtil.getInstance().putValue("PRIVACYPROTOCOL", true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
    }

    /**
     * Left empty so back cannot skip the agreement; only the two buttons leave this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
