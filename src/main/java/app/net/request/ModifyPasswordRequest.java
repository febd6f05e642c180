/*
 * Sends the old and new passwords, each passed through PasswordEncoder when the request is built,
 * along with the session id and client system; handle is empty, so the reply is not read.
 */
package app.net.request;

import app.util.PasswordEncoder;

import com.selnovia.common.session.AppSession;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class ModifyPasswordRequest extends XmlRequest {
    String newPassword;
    String oldPassword;

    protected String getPath() {
        return "yh_user_modifypwd" + super.getPath();
    }

    /**
     * Encoding happens here, so the fields hold only encoded values and writeBody sends exactly
     * those; callers must pass raw passwords, since an already-encoded one would be encoded a
     * second time.
     */
    public ModifyPasswordRequest(String newPwd, String oldPwd) {
        this.newPassword = PasswordEncoder.encode(newPwd);
        this.oldPassword = PasswordEncoder.encode(oldPwd);
    }

    protected void writeBody(XmlSerializer serializer) throws IOException {
        super.writeBody(serializer);
        serializer.attribute(null, "sid", AppSession.getInstance().getSid());
        serializer.attribute(null,"c_s", String.valueOf(AppSession.getInstance().getClientSystem()));
        serializer.attribute(null, "user_oldpwd", oldPassword);
        serializer.attribute(null, "user_newpwd", newPassword);
    }

    public void handle(XmlPullParser parser) {

    }
}
