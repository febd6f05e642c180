/*
 * Sends a membership purchase for a month count and type, tagged with the current session id, and
 * reads two things from the reply: the root element's "preId" and, from a "wx" element, three
 * attributes copied into static AppCredentials fields. Those static fields are global state shared
 * beyond this request, so any later reply with a "wx" element overwrites them.
 */
package com.selnovia.wxhks.request;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import com.selnovia.common.session.AppSession;
import com.selnovia.common.utils.credentials.AppCredentials;
import http.ResponseConfig;

public class BuyMemberRequest extends XmlRequest {

	private int month;
	private int type;
	/**
	 * Null until a reply root carries "preId", which getPreId then returns.
	 */
	private String preId;
	
	public BuyMemberRequest(int month, int type) {
		this.month = month;
		this.type = type;
	}

	public int getType() {
		return type;
	}
	
	public String getPreId() {
		return preId;
	}
	

	@Override
	protected void writeBody(XmlSerializer xml) throws IOException {
		super.writeBody(xml);
		xml.attribute(null, "sid", AppSession.getInstance().getSid());
		xml.attribute(null, "c_s",  String.valueOf(AppSession.getInstance().getClientSystem()));
		xml.attribute(null, "month", String.valueOf(month));
		xml.attribute(null, "type", String.valueOf(type));
	}


	@Override
	protected String getPath() {
		return "yh_user_buy_member" + super.getPath();
	}


	@Override
	public void handle(XmlPullParser xml) {
		if (xml.getName().equals(ResponseConfig.responseTag)) {
			preId = xml.getAttributeValue(null, "preId");
		}
		
		if (xml.getName().equals("wx")) {
			AppCredentials.signKey = xml.getAttributeValue(null, "key");
			AppCredentials.wxAppId = xml.getAttributeValue(null, "id");
			AppCredentials.merchantId = xml.getAttributeValue(null, "mch_id");
		}
	}
}
