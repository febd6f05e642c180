/*
 * Requests works matching a QueryCondition and builds Exam objects from the reply. Each work
 * element becomes an Exam whose attributes map onto its fields, item elements inside it add
 * Students to that Exam's student list, and the work end tag appends the finished Exam to works.
 * currentWork links the start-tag and end-tag callbacks, so a work's items must arrive between its
 * start and end.
 */
package app.net.request;

import app.model.Exam;
import app.model.Student;

import com.selnovia.common.model.QueryCondition;
import com.selnovia.common.session.AppSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class WorkListRequest extends XmlRequest {
	QueryCondition condition;
	List<Exam> works = new ArrayList<Exam>();
	Exam currentWork;

	protected String getPath() {
		return "yh_user_work_list" + super.getPath();
	}

	public WorkListRequest(QueryCondition condition) {
		this.condition = condition;
	}

	protected void writeBody(XmlSerializer serializer) throws IOException {
		super.writeBody(serializer);
		serializer.attribute(null, "sid", AppSession.getInstance()
				.getSid());
		serializer.attribute(null, "c_s", String.valueOf(AppSession
				.getInstance().getClientSystem()));

		// Paging and date range come straight from the condition; sum is numeric and sent as its
		// decimal string, while the other three values go out as given.
		serializer.attribute(null, "start_id", condition.getStartId());
		serializer.attribute(null, "sum", String.valueOf(condition.getSum()));
		serializer.attribute(null, "start_date", condition.getStartDate());
		serializer.attribute(null, "end_date", condition.getEndDate());
	}

	public void parseBody(XmlPullParser parser) {
		if (parser.getName().equals("work")) {
			currentWork = new Exam();
			currentWork.setId(parser.getAttributeValue(null, "id"));
			currentWork.setName(parser.getAttributeValue(null, "name"));
			String startTime = parser.getAttributeValue(null, "testtime1");
			String endTime = parser.getAttributeValue(null, "testtime2");
			currentWork.setStartTime(startTime);
			currentWork.setEndTime(endTime);
			currentWork.setTestPapers(parser.getAttributeValue(null, "sj"));
			currentWork.setStudents(parser.getAttributeValue(null, "xss"));
			currentWork.setSummary(parser.getAttributeValue(null, "sjrs"));
			currentWork.setClassName(parser.getAttributeValue(null, "bjgs"));
			currentWork.setScore(parser.getAttributeValue(null, "score"));
			currentWork.setTestId(parser.getAttributeValue(null, "test_id"));
			// testCount and status go through Integer.parseInt, so status="1" gives 1, but an
			// absent or non-numeric value throws NumberFormatException out of parseBody.
			currentWork.setTestCount(Integer.parseInt(parser.getAttributeValue(
					null, "testCount")));
			currentWork.setStatus(Integer.parseInt(parser.getAttributeValue(
					null, "status")));
		} else if (parser.getName().equals("item")) {
			Student item = new Student();
			item.setId(parser.getAttributeValue(null, "id"));
			item.setName(parser.getAttributeValue(null, "name"));
			// Adds to the most recently started work, so every item element has to appear inside a
			// work element.
			currentWork.getStudentList().add(item);
		}
	}

	/**
	 * Calls the parent first, then commits the Exam only once its whole element, including nested
	 * items, has been read.
	 */
	@Override
	public void onEndTag(XmlPullParser parser) {
		super.onEndTag(parser);
		if (parser.getName().equals("work")) {
			works.add(currentWork);
		}
	}

	public List<Exam> getWorks() {
		return works;
	}

}
