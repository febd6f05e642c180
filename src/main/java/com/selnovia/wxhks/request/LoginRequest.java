/*
 * Logs in with an account number and a password. It collects the reply into a UserInfo, a list of
 * courses and the small image text, and stores the reply's session id in the AppSession singleton
 * for later requests. The request attributes come from the constructor values and AppSession, and
 * callers read the getters after the reply has been parsed.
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

public class LoginRequest extends XmlRequest {

	/**
	 * Holds both what was sent (the number and password from the constructor) and what the reply
	 * fills in; the "user" element overwrites the number with its "no" attribute.
	 */
	UserInfo user = new UserInfo();
	
	String sImg = "";
	
	List<HomeWork> courses = new ArrayList<HomeWork>();
	
	String courseId = ""; 
	

	public LoginRequest(String no, String pw, String course_id) {
		user.setNo(no);
		user.setPassword(pw);
		courseId = course_id;
	}

	public UserInfo getUser() {
		return user;
	}

	@Override
	protected String getPath() {
		return "yh_user_login_4_0.do";
	}

	@Override
	protected void writeBody(XmlSerializer xml) throws IOException {
		super.writeBody(xml);
		xml.attribute(null, "ch_id", AppSession.getInstance().getChannelId());
		xml.attribute(null, "c_s", String.valueOf(AppSession.getInstance().getClientSystem()));
		xml.attribute(null, "no", user.getAccount());
		xml.attribute(null, "s_v", String.valueOf(getScreenType()));
		xml.attribute(null, "c_v", AppSession.getInstance().getClientVersion());
		// The password is the one given to the constructor; the reply's "user" element does not
		// replace it here.
		xml.attribute(null, "user_pwd", user.getPassword());
		xml.attribute(null, "ua", AppSession.getInstance().getUserAgent());
		xml.attribute(null, "imei", AppSession.getInstance().getImei());
		xml.attribute(null, "type", AppSession.getInstance().getUserAgent());
		xml.attribute(null, "ip", AppSession.getInstance().getUserAgent());
		xml.attribute(null, "course_id", courseId);
	}

	@Override
	public void parseBody(XmlPullParser xml) throws IOException,
			XmlPullParserException {

		// Stores the reply's session id, which later requests send as "sid"; it is also the
		// user's token.
		if (xml.getName().equals(ResponseConfig.responseTag)) {
			AppSession.getInstance().setSid(
					xml.getAttributeValue(null, "sid"));
			user.setToken(xml.getAttributeValue(null, "sid"));
		}

		// Elements are matched by name one at a time; "user", "img", "s_img", "course" and
		// "member" are exclusive branches.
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
			// Type is set only when the attribute is present and non-empty; a non-numeric value
			// throws NumberFormatException.
			if(!TextUtils.isEmpty(xml.getAttributeValue(null, "type"))) {
				user.setType(Integer.parseInt(xml.getAttributeValue(null, "type")));
			}
		} else if (xml.getName().equals("img")) {
			user.setImage(xml.nextText().trim());
		} else if(xml.getName().equals("s_img")){
			// sImg stays "" until an "s_img" element arrives, and its text is trimmed.
			sImg = xml.nextText().trim();
		} else if (xml.getName().equals("course")) {
			HomeWork course = new HomeWork();
			course.setId(xml.getAttributeValue(null, "id"));
			course.setName(xml.getAttributeValue(null, "name"));
			course.setTeacherId(xml.getAttributeValue(null, "teacherid"));

			// Each "course" element appends a new HomeWork; the list is never cleared, so parsing
			// again appends to it.
			courses.add(course);
		} else if (xml.getName().equals("member")) {
			Member member = new Member();
			member.setExpireDate(xml.getAttributeValue(null, "expire_date"));
			member.setOneMonth(xml.getAttributeValue(null, "one_month"));
			member.setSixMonth(xml.getAttributeValue(null, "six_month"));
			// A missing member_status or need_open throws NumberFormatException; need_open maps to
			// true only for 1 (e.g. "1" gives true, "0" gives false).
			member.setMemberStatus(Integer.parseInt(xml.getAttributeValue(null, "member_status")));
			member.setNeedOpen(Integer.parseInt(xml.getAttributeValue(null, "need_open")) == 1);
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
