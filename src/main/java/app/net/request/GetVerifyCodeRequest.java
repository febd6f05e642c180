/*
 * Builds a request carrying a phone number and a code type, identifying the device by IMEI instead
 * of a session id; handle is empty, so nothing from the reply is kept.
 */
package app.net.request;

import com.selnovia.common.session.AppSession;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class GetVerifyCodeRequest extends XmlRequest {

	protected String getPath() {
		return "gg_user_getvc" + super.getPath();
	}

	String phone;
	// 验证码类型
	int type;

	public void handle(XmlPullParser parser) {
	}

	public GetVerifyCodeRequest(String phone, int type) {
		this.phone = phone;
		this.type = type;
	}

	protected void writeBody(XmlSerializer serializer) throws IOException {
		super.writeBody(serializer);
		serializer.attribute(null, "imei", AppSession.getInstance().getImei());
		serializer.attribute(null, "c_s",
				String.valueOf(AppSession.getInstance().getClientSystem()));
		serializer.attribute(null, "tel", phone);
		// The int type is sent as its decimal string, so 2 becomes "2".
		serializer.attribute(null, "type", String.valueOf(type));
	}

}
