/*
 * Requests a page of homework history records filtered by date range and course, then builds a
 * Test for each work element of the reply. writeBody takes start_id, sum, start_date, end_date and
 * course_id from the QueryCondition. parseBody and onEndTag share the work field. A work start tag
 * creates and fills it from attributes, a nested img sets its icon, and the matching end tag
 * appends it to works.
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

public class HomeworkHisListRequest extends XmlRequest{
    Test work;
    QueryCondition condition=null;
    List<Test> works=new ArrayList<>();

    public HomeworkHisListRequest(QueryCondition condition) {
        this.condition = condition;
    }

    @Override
	protected String getPath() {
		return "yh_user_homework_hislist"+super.getPath();
	}
	@Override
	protected void writeBody(XmlSerializer serializer) throws IOException {
		super.writeBody(serializer);
		serializer.attribute(null, "sid",AppSession.getInstance().getSid());
		serializer.attribute(null, "c_s", String.valueOf(AppSession.getInstance().getClientSystem()));
        serializer.attribute(null, "start_id",String.valueOf(condition.getStartId()));
        serializer.attribute(null, "sum", String.valueOf(condition.getSum()));
        // Both dates go out exactly as the condition holds them, with no formatting here.
        serializer.attribute(null, "start_date", condition.getStartDate());
        serializer.attribute(null, "end_date", condition.getEndDate());
        serializer.attribute(null, "course_id",condition.getCourseId());

	}
	@Override
	public void parseBody(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		if (parser.getName().equals("work")) {
			work = new Test();
			work.setId(parser.getAttributeValue(null, "id"));
			work.setName(parser.getAttributeValue(null, "name"));
			// testtime1 and testtime2 fill start and end time, and date fills time, all as raw
			// strings.
			work.setStartTime(parser.getAttributeValue(null, "testtime1"));
			work.setEndTime(parser.getAttributeValue(null, "testtime2"));
			work.setTime(parser.getAttributeValue(null, "date"));
			work.setScore(parser.getAttributeValue(null, "score"));
            work.setTestId(parser.getAttributeValue(null, "test_id"));
            // A missing or empty status leaves the Test's status at its default. A non-numeric one
            // makes Integer.parseInt throw NumberFormatException.
            if(!TextUtils.isEmpty(parser.getAttributeValue(null,"status")))
            work.setStatus(Integer.parseInt(parser.getAttributeValue(null, "status")));
		} else if (parser.getName().equals("img")) {
			work.setIcon(parser.nextText().trim());
		}
	}
	@Override
	public void onEndTag(XmlPullParser parser) {
		super.onEndTag(parser);
		if (parser.getName().equals("work")) {
			works.add(work);
		}
	}

    public List<Test> getWorks() {
        return works;
    }
}
