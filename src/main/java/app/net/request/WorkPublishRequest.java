/*
 * Serializes an Exam for publishing: the session id and client system go on the req root, and a
 * nested work element carries the exam's paper count, test papers, test time, start and end times
 * and name, plus the class ids and knowledge value passed in.
 */
package app.net.request;

import app.model.Exam;

import com.selnovia.common.session.AppSession;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * 布置作业
 */

public class WorkPublishRequest extends XmlRequest {
	Exam work;
	String classIds;
	String knowledge;

	protected String getPath() {
		return "yh_user_work_publish" + super.getPath();
	}

	public WorkPublishRequest(Exam examWork, String classIds, String knowledge) {
		this.work = examWork;
		this.classIds = classIds;
		this.knowledge = knowledge;
	}

	protected void writeBody(XmlSerializer serializer) throws IOException {
		super.writeBody(serializer);
		serializer.attribute(null, "sid", AppSession.getInstance()
				.getSid());
		serializer.attribute(null, "c_s", String.valueOf(AppSession
				.getInstance().getClientSystem()));
		// The root attributes must already be written at this point, because an XmlSerializer
		// cannot add attributes to req once a child tag is open.
		serializer.startTag(null, "work");
		// The work element's id is the knowledge argument, not work.getId(), and class_id is the
		// classIds string exactly as passed.
		serializer.attribute(null, "id", knowledge);
		serializer.attribute(null, "papercount", work.getPaperCount());
		serializer.attribute(null, "testnum", work.getTestPapers());
		serializer.attribute(null, "class_id", classIds);
		serializer.attribute(null, "testtime", work.getTestTime());

		serializer.attribute(null, "testtime1", work.getStartTime());
		serializer.attribute(null, "testtime2", work.getEndTime());
		serializer.attribute(null, "name", work.getName());
		serializer.endTag(null, "work");
	}

}
