/*
 * Registers a cid by sending it to the yh_mobile_reg_1_0.do action, together with the session id,
 * client system and a fixed type of "1".
 */
package com.selnovia.wxhks.request;

import com.selnovia.common.session.AppSession;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class RegisterRequest extends XmlRequest {
    String cid;
	public RegisterRequest(String cid){
        this.cid=cid;
    }
	@Override
	protected void writeBody(XmlSerializer serializer) throws IOException {
		super.writeBody(serializer);
		serializer.attribute(null, "sid",AppSession.getInstance().getSid());
		serializer.attribute(null, "c_s", String.valueOf(AppSession.getInstance().getClientSystem()));
		serializer.attribute(null, "cid",cid);
        // Always "1", since no constructor argument changes it.
        serializer.attribute(null, "type","1");

	}
	@Override
	protected String getPath() {
		return "yh_mobile_reg"+super.getPath();
	}

}
