/*
 * Sends a new password without a session id: the root carries the client system, phone number, new
 * password encoded by PasswordEncoder, verification code and user number, and the reply is
 * ignored.
 */
package app.net.request;

import app.util.PasswordEncoder;

import com.selnovia.common.session.AppSession;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class RetrievePasswordRequest extends XmlRequest {
    String newPassword;
    String verifyCode;
    String phone;
    String userNo;

    protected String getPath() {
        return "yh_user_retrieve_pwd" + super.getPath();
    }

    public void handle(XmlPullParser parser) {

    }

    /**
     * The parameter order is no, phone, newPwd, verifyCode, which differs from the field order;
     * only the new password is encoded, while the verification code and user number go out exactly
     * as given.
     */
    public RetrievePasswordRequest(String no, String phone, String newPwd, String verifyCode) {
        this.phone = phone;
        this.newPassword = PasswordEncoder.encode(newPwd);
        this.verifyCode = verifyCode;
        this.userNo = no;
    }

    protected void writeBody(XmlSerializer serializer) throws IOException {
        super.writeBody(serializer);
        serializer.attribute(null,"c_s", String.valueOf(AppSession.getInstance().getClientSystem()));
        serializer.attribute(null, "tel", phone);
        // 新密码（非明文）
        serializer.attribute(null, "new_pwd", newPassword);
        serializer.attribute(null, "vccode", verifyCode);
        serializer.attribute(null, "no", userNo);
    }
}
