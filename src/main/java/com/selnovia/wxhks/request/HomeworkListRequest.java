/*
 * Requests a page of homework for one course and builds a Test for each work element in the reply.
 * The body carries start_id, sum and course_id but no date range. Besides the usual fields it also
 * records testnum, the value CollectWorkRequest writes from a Test. The work field is shared:
 * parseBody creates and fills it, and onEndTag appends it to works when the work element closes.
 */
package com.selnovia.wxhks.request;

import android.text.TextUtils;

import com.selnovia.common.model.QueryCondition;
import com.selnovia.common.session.AppSession;
import com.selnovia.wxhks.model.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class HomeworkListRequest extends XmlRequest{
    Test work;
    QueryCondition condition=null;
    List<Test> works=new ArrayList<>();

    public HomeworkListRequest(QueryCondition condition) {
        this.condition = condition;
    }

    @Override
	protected String getPath() {
		return "yh_user_homework_list"+super.getPath();
	}
	@Override
	protected void writeBody(XmlSerializer serializer) throws IOException {
		super.writeBody(serializer);
		serializer.attribute(null, "sid",AppSession.getInstance().getSid());
		serializer.attribute(null, "c_s", String.valueOf(AppSession.getInstance().getClientSystem()));
        serializer.attribute(null, "start_id",String.valueOf(condition.getStartId()));
        serializer.attribute(null, "sum", String.valueOf(condition.getSum()));
        serializer.attribute(null, "course_id",condition.getCourseId());

	}
	@Override
	public void parseBody(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		if (parser.getName().equals("work")) {
			work = new Test();
			work.setId(parser.getAttributeValue(null, "id"));
			work.setName(parser.getAttributeValue(null, "name"));
			work.setStartTime(parser.getAttributeValue(null, "testtime1"));
			work.setEndTime(parser.getAttributeValue(null, "testtime2"));
			work.setTime(parser.getAttributeValue(null, "date"));
			work.setScore(parser.getAttributeValue(null, "score"));
            work.setTestId(parser.getAttributeValue(null,"test_id"));
            work.setTestNum(parser.getAttributeValue(null,"testnum"));
            // Status is parsed only when present and non-empty, e.g. "2" sets 2. Otherwise the
            // Test keeps its default status.
            if(!TextUtils.isEmpty(parser.getAttributeValue(null,"status")))
            work.setStatus(Integer.parseInt(parser.getAttributeValue(null, "status")));
		} else if (parser.getName().equals("img")) {
			// Precondition: img appears inside a work element, so work already refers to the Test
			// being built.
			work.setIcon(parser.nextText().trim());
		}
	}
	@Override
	public void onEndTag(XmlPullParser parser) {
		super.onEndTag(parser);
		// Each closing work tag appends the Test created at its start tag, so works keeps reply
		// order.
		if (parser.getName().equals("work")) {
			works.add(work);
		}
	}

    public List<Test> getWorks() {
        return works;
    }
}
