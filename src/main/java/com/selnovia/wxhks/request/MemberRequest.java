/*
 * Asks for the current user's membership details using the session id, and builds a Member from
 * the reply's "member" element.
 */
package com.selnovia.wxhks.request;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import com.selnovia.common.model.Member;
import com.selnovia.common.session.AppSession;

public class MemberRequest extends XmlRequest {

	/**
	 * Null until a "member" element is parsed; a second such element replaces the earlier object.
	 */
	private Member member;
	
	
	@Override
	protected String getPath() {
		return "yh_user_get_member_1_0.do";
	}


	@Override
	protected void writeBody(XmlSerializer xml) throws IOException {
		super.writeBody(xml);
		xml.attribute(null, "sid", AppSession.getInstance().getSid());
	}


	@Override
	public void parseBody(XmlPullParser xml) throws IOException,
			XmlPullParserException {
		if (xml.getName().equals("member")) {
			member = new Member();
			member.setExpireDate(xml.getAttributeValue(null, "expire_date"));
			member.setOneMonth(xml.getAttributeValue(null, "one_month"));
			member.setSixMonth(xml.getAttributeValue(null, "six_month"));
			// Both numeric attributes must be present and numeric, or NumberFormatException is
			// thrown; need_open is true only when it equals 1.
			member.setMemberStatus(Integer.parseInt(xml.getAttributeValue(null, "member_status")));
			member.setNeedOpen(Integer.parseInt(xml.getAttributeValue(null, "need_open")) == 1);
			member.setContent(xml.nextText());
		}
	}


	public Member getMember() {
		return member;
	}
	
	
	
	

}
