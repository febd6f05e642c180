/*
 * Sends a password change carrying the session id, client system, and the old and new passwords.
 * The constructor passes both passwords through PasswordEncoder.encode, so the body sends only the
 * encoded forms.
 */
package com.selnovia.wxhks.request;

import app.util.PasswordEncoder;
import com.selnovia.common.session.AppSession;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class ModifyPwdRequest  extends XmlRequest{
    String newPwd;
    String  oldPwd;

    public ModifyPwdRequest(String newPwd, String oldPwd) {
        this.newPwd = PasswordEncoder.encode(newPwd);
        this.oldPwd = PasswordEncoder.encode(oldPwd);
    }

    /**
     * Ignores the response's elements, so nothing is parsed into this request.
     */
    @Override
    public void handle(XmlPullParser parser) {
    }

    @Override
	protected void writeBody(XmlSerializer serializer) throws IOException {
		super.writeBody(serializer);
		serializer.attribute(null, "sid",
			AppSession.getInstance().getSid());
		serializer.attribute(null, "c_s", String
				.valueOf(AppSession.getInstance().getClientSystem()));

		serializer.attribute(null, "user_oldpwd", oldPwd);
		serializer.attribute(null, "user_newpwd", newPwd);
	}

	@Override
	protected String getPath() {
		return "yh_user_modifypwd"+super.getPath();
	}
}
