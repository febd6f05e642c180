/*
 * Fetches the list of schools and builds one School per "school" element, with its id, name and
 * url, into the list that getSchools returns.
 */
package com.selnovia.wxhks.request;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import com.selnovia.common.model.School;
import com.selnovia.common.session.AppSession;

public class SchoolListRequest extends XmlRequest {

	ArrayList<School> schools = new ArrayList<School>();
	
	School currentSchool;
	
	/**
	 * The full URL is built here from the server URL, "gg_schools" and the base class's path,
	 * unlike the requests that override getPath.
	 */
	@Override
	public String getUrl() {
		return AppSession.getInstance().getServerUrl() + "gg_schools" + super.getPath();
	}
	
	@Override
	protected void writeBody(XmlSerializer xml) throws IOException {
		
		super.writeBody(xml);
		xml.attribute(null, "sid", AppSession.getInstance().getSid());
		xml.attribute(null,"c_s", String.valueOf(AppSession.getInstance().getClientSystem()));
	}
	
	@Override
	public void parseBody(XmlPullParser xml) {
		if(xml.getName().equals("school")){
			currentSchool = new School();
			currentSchool.setId(xml.getAttributeValue(null, "id"));
			currentSchool.setName(xml.getAttributeValue(null, "name"));
			currentSchool.setUrl(xml.getAttributeValue(null, "url"));
			schools.add(currentSchool);
		}
	}
	
	public ArrayList<School> getSchools() {
		return schools;
	}
}
