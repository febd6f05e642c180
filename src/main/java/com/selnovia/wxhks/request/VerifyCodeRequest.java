/*
 * Asks the server for a verification code for a phone number and type, sending the IMEI instead of
 * a session id; the reply is not read, because handle ignores every element.
 */
package com.selnovia.wxhks.request;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import com.selnovia.common.session.AppSession;

public class VerifyCodeRequest extends XmlRequest {

	String tel;
	
	int type;
	
	public VerifyCodeRequest(String tel, int type) {
		super();
		this.tel = tel;
		this.type = type;
	}

	@Override
	protected void writeBody(XmlSerializer xml) throws IOException {
		super.writeBody(xml);
		xml.attribute(null, "imei", AppSession.getInstance().getImei());
		xml.attribute(null,"c_s", String.valueOf(AppSession.getInstance().getClientSystem()));
		xml.attribute(null, "tel", tel);
		xml.attribute(null, "type", String.valueOf(type));
	}
	
	@Override
	protected String getPath() {
		return "gg_user_getvc" + super.getPath();
	}

	@Override
	public void handle(XmlPullParser xml) {
		
	}
	
	
}
