/*
 * Fetches a page of tests filtered by the QueryCondition's start id, count, date range and course
 * id. Parsing works in two steps that share currentTest. The start of each "test" element builds a
 * Test from its attributes, and onEndTag appends that same object once the element closes.
 * getTests therefore holds only tests whose end tag has been seen.
 */
package com.selnovia.wxhks.request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import com.selnovia.common.model.QueryCondition;
import com.selnovia.common.session.AppSession;
import com.selnovia.wxhks.model.Test;

public class TestListRequest extends XmlRequest {

	QueryCondition condition;
	List<Test> tests  = new ArrayList<Test>();
	
	/**
	 * Shared between parseBody and onEndTag, it points at the Test most recently started.
	 */
	Test currentTest;
	
	public TestListRequest(QueryCondition condition) {
		super();
		this.condition = condition;
	}

	
	
	@Override
	protected String getPath() {
		return "yh_user_test_list" + super.getPath();
	}


	@Override
	protected void writeBody(XmlSerializer xml) throws IOException {
		super.writeBody(xml);
		xml.attribute(null, "sid", AppSession.getInstance().getSid());
		xml.attribute(null, "c_s", String.valueOf(AppSession.getInstance().getClientSystem()));
		xml.attribute(null,"start_id", String.valueOf(condition.getStartId()));
		xml.attribute(null,"sum", String.valueOf(condition.getSum()));
		xml.attribute(null,"start_date", condition.getStartDate());
		xml.attribute(null,"end_date", condition.getEndDate());
		xml.attribute(null,"course_id", condition.getCourseId());
	}
	
	
	@Override
	public void parseBody(XmlPullParser xml) {
		if(xml.getName().equals("test")){
			currentTest = new Test();
			currentTest.setId(xml.getAttributeValue(null, "id"));
			currentTest.setName(xml.getAttributeValue(null, "name"));
			// The start and end times come from "testtime1" and "testtime2", and the time from
			// "date".
			currentTest.setStartTime(xml.getAttributeValue(null,"testtime1"));
			currentTest.setEndTime(xml.getAttributeValue(null,"testtime2"));
			currentTest.setTime(xml.getAttributeValue(null,"date"));
			currentTest.setScore(xml.getAttributeValue(null,"score"));
		}
	}

	@Override
	public void onEndTag(XmlPullParser xml) {
		// The base class's end-tag handling runs first, before the list is updated.
		super.onEndTag(xml);
		// a test is added to the list once its end tag is reached
		if (xml.getName().equals("test")) {
			tests.add(currentTest);
		}
	}
	
	
	public List<Test> getTests() {
		return tests;
	}
	
}
