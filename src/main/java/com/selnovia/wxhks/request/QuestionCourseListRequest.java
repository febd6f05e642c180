/*
 * Fetches a course list as HomeWork objects, reading only id, name and an img icon for each course
 * element. A course start tag creates the shared course field, a nested img sets its icon, and the
 * course end tag appends it to courses for getCourses.
 */
package com.selnovia.wxhks.request;

import com.selnovia.common.session.AppSession;
import com.selnovia.wxhks.model.HomeWork;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class QuestionCourseListRequest extends XmlRequest{
   HomeWork course;
    List<HomeWork> courses=new ArrayList<>();
    @Override
	protected String getPath() {
		return "yh_user_questions_course_list"+super.getPath();
	}
	@Override
	protected void writeBody(XmlSerializer serializer) throws IOException {
		super.writeBody(serializer);
		serializer.attribute(null, "sid",AppSession.getInstance().getSid());
		serializer.attribute(null, "c_s", String.valueOf(AppSession.getInstance().getClientSystem()));
	}
	@Override
	public void parseBody(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		if (parser.getName().equals("course")) {
			course = new HomeWork();
			course.setId(parser.getAttributeValue(null, "id"));
			course.setName(parser.getAttributeValue(null, "name"));
		} else if (parser.getName().equals("img")) {
			// Precondition: img sits inside a course element, so course already refers to the
			// current HomeWork. nextText consumes its text up to the closing tag.
			course.setIcon(parser.nextText().trim());
		}
	}
	@Override
	public void onEndTag(XmlPullParser parser) {
		super.onEndTag(parser);
		if (parser.getName().equals("course")) {
			courses.add(course);
		}
	}
	public List<HomeWork> getCourses() {
		return courses;
	}
}
