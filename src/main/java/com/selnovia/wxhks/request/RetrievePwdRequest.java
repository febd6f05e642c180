/*
 * Sends a password reset built from no, tel, vcCode and a new password. The constructor runs the
 * password through PasswordEncoder.encode, so only the encoded form is sent.
 */
package com.selnovia.wxhks.request;

import app.util.PasswordEncoder;
import com.selnovia.common.session.AppSession;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class RetrievePwdRequest  extends XmlRequest{
    String tel,newPwd,vcCode,no;

    public RetrievePwdRequest(String no,String tel, String newPwd, String vcCode) {
        this.tel = tel;
        this.newPwd = PasswordEncoder.encode(newPwd);
        this.vcCode = vcCode;
        this.no=no;
    }

    @Override
    public void handle(XmlPullParser parser) {
    }

    @Override
	protected void writeBody(XmlSerializer serializer) throws IOException {
		super.writeBody(serializer);
		// Unlike the other requests here, the body has c_s but no sid attribute. The constructor's
		// argument order is (no, tel, newPwd, vcCode).
		serializer.attribute(null, "c_s", String
				.valueOf(AppSession.getInstance().getClientSystem()));
		serializer.attribute(null, "tel", tel);
		serializer.attribute(null, "new_pwd", newPwd);
		serializer.attribute(null, "vccode", vcCode);
        serializer.attribute(null, "no", no);
	}

	@Override
	protected String getPath() {
		return "yh_user_retrieve_pwd"+super.getPath();
	}
}
