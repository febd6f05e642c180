/*
 * Sends one Exam's id with the session id and client system; the reply is not parsed, since
 * parseBody and handle keep the empty base versions.
 */
package app.net.request;

import app.model.Exam;

import com.selnovia.common.session.AppSession;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class WorkDetailRequest extends XmlRequest {
	Exam work;

	protected String getPath() {
		return "yh_user_work_zx" + super.getPath();
	}

	public WorkDetailRequest(Exam exam) {
		this.work = exam;
	}

	protected void writeBody(XmlSerializer serializer) throws IOException {
		super.writeBody(serializer);
		serializer.attribute(null, "sid", AppSession.getInstance()
				.getSid());
		serializer.attribute(null, "c_s", String.valueOf(AppSession
				.getInstance().getClientSystem()));
		serializer.attribute(null, "id", work.getId());

	}
}
