/*
 * Fetches the course list and turns each course element of the reply into a HomeWork. parseBody
 * and onEndTag share the course field. A course start tag creates and fills it, a nested img sets
 * its icon, and the course end tag appends it to courses, which getCourses returns.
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

public class CourseListRequest extends XmlRequest{
   HomeWork course;
    /**
     * Filled only by onEndTag, in reply order, and left empty if the reply holds no course
     * element.
     */
    List<HomeWork> courses=new ArrayList<>();


    @Override
	protected String getPath() {
		return "yh_user_course_list"+super.getPath();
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
			course.setHomeWorkNum(parser.getAttributeValue(null, "homeworksum"));
		} else if (parser.getName().equals("img")) {
			// nextText reads the img element's text and leaves the parser on its end tag, and trim
			// drops surrounding whitespace. Precondition: img sits inside a course.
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
