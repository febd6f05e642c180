/*
 * Logs in with a phone number and a code, like the password login but sending "tel" and "code" in
 * place of "no" and "user_pwd". The request reads device and client details from the AppSession
 * singleton. Parsing the reply fills one UserInfo, a course list and the small image text, and
 * writes the reply's session id back into AppSession so later requests can send it. Callers read
 * the results through the getters after parsing.
 */
package com.selnovia.wxhks.request;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import com.selnovia.common.model.Member;
import com.selnovia.common.model.UserInfo;
import com.selnovia.common.session.AppSession;
import com.selnovia.wxhks.model.HomeWork;
import http.ResponseConfig;

public class LoginByTelRequest extends XmlRequest {

	private UserInfo user = new UserInfo();
	
	private String code = "";
	
	/**
	 * Stays "" unless the reply holds an "s_img" element.
	 */
	private String sImg = "";
	
	/**
	 * Grows by one entry per "course" element and is never cleared, so parsing a second reply with
	 * the same object appends to it.
	 */
	private List<HomeWork> courses = new ArrayList<HomeWork>();
	
	private String courseId = ""; 
	

	/**
	 * tel is kept as the user's number and sent as "tel". code is sent as "code".
	 */
	public LoginByTelRequest(String tel, String code, String course_id) {
		user.setNo(tel);
		this.code = code;
		courseId = course_id;
	}

	public UserInfo getUser() {
		return user;
	}

	@Override
	protected String getPath() {
		return "yh_user_login_by_tel_4_0.do";
	}

	@Override
	protected void writeBody(XmlSerializer xml) throws IOException {
		super.writeBody(xml);
		xml.attribute(null, "ch_id", AppSession.getInstance().getChannelId());
		xml.attribute(null, "c_s", String.valueOf(AppSession.getInstance().getClientSystem()));
		// The account value goes out as "tel". The reply's "user" element later overwrites the
		// stored number with its own "no" attribute.
		xml.attribute(null, "tel", user.getAccount());
		xml.attribute(null, "s_v", String.valueOf(getScreenType()));
		xml.attribute(null, "c_v", AppSession.getInstance().getClientVersion());
		xml.attribute(null, "code", code);
		xml.attribute(null, "ua", AppSession.getInstance().getUserAgent());
		xml.attribute(null, "imei", AppSession.getInstance().getImei());
		xml.attribute(null, "type", AppSession.getInstance().getUserAgent());
		xml.attribute(null, "ip", AppSession.getInstance().getUserAgent());
		xml.attribute(null, "course_id", courseId);
	}

	@Override
	public void parseBody(XmlPullParser xml) throws IOException,
			XmlPullParserException {

		// This check is separate from the element chain below. It stores the reply's session id,
		// which later requests send as "sid" and the user keeps as its token.
		if (xml.getName().equals(ResponseConfig.responseTag)) {
			AppSession.getInstance().setSid(
					xml.getAttributeValue(null, "sid"));
			user.setToken(xml.getAttributeValue(null, "sid"));
		}

		if (xml.getName().equals("user")) {
			user.setId(xml.getAttributeValue(null, "id"));
			user.setName(xml.getAttributeValue(null, "name"));
			user.setTel(xml.getAttributeValue(null, "tel"));
			user.setNo(xml.getAttributeValue(null, "no"));
			user.setClassName(xml.getAttributeValue(null, "cls"));
			user.setMajor(xml.getAttributeValue(null, "zy"));
			user.setCollege(xml.getAttributeValue(null, "xy"));
			user.setTerm(xml.getAttributeValue(null, "term"));
			user.setCourse(xml.getAttributeValue(null, "kc"));
			
			String pwd = xml.getAttributeValue(null, "pwd");
			
			// An absent or empty "pwd" leaves the user's existing password unchanged.
			if(!TextUtils.isEmpty(pwd)) {
				user.setPassword(pwd);
			}
			String type = xml.getAttributeValue(null, "type");
			// The type is parsed only when it is present and non-empty; a non-numeric value such
			// as "a" throws NumberFormatException.
			if(!TextUtils.isEmpty(type)) {
				user.setType(Integer.parseInt(xml.getAttributeValue(null, "type")));
			}
		} else if (xml.getName().equals("img")) {
			// nextText needs the parser on a start tag and returns that element's text; trimming
			// drops the surrounding whitespace.
			user.setImage(xml.nextText().trim());
		} else if(xml.getName().equals("s_img")){
			sImg = xml.nextText().trim();
		} else if (xml.getName().equals("course")) {
			HomeWork course = new HomeWork();
			course.setId(xml.getAttributeValue(null, "id"));
			course.setName(xml.getAttributeValue(null, "name"));
			course.setTeacherId(xml.getAttributeValue(null, "teacherid"));

			courses.add(course);
		} else if (xml.getName().equals("member")) {
			Member member = new Member();
			member.setExpireDate(xml.getAttributeValue(null, "expire_date"));
			member.setOneMonth(xml.getAttributeValue(null, "one_month"));
			member.setSixMonth(xml.getAttributeValue(null, "six_month"));
			// member_status and need_open are parsed unconditionally, so a missing attribute
			// throws NumberFormatException; need_open becomes true only for 1, e.g. "1" gives true
			// while "0" or "2" gives false.
			member.setMemberStatus(Integer.parseInt(xml.getAttributeValue(null, "member_status")));
			member.setNeedOpen(Integer.parseInt(xml.getAttributeValue(null, "need_open")) == 1);
			// Unlike the image text, the member content is not trimmed.
			member.setContent(xml.nextText());
			user.setMember(member);
		}
	}

	public List<HomeWork> getCourses() {
		return courses;
	}

	public String getSImg() {
		return sImg;
	}
	
	
}
