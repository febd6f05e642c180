/*
 * Sends the yh_user_questions_err_collect_list_clear action for one course and type. writeBody
 * adds these to the req element that XmlRequest.getXmlBody wraps, together with the session id and
 * client system.
 */
package com.selnovia.wxhks.request;

import com.selnovia.common.session.AppSession;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class ClearErrCollectRequest extends XmlRequest {
    String courseId="";
    int type;
    public ClearErrCollectRequest(String courseId, int type) {
        this.courseId = courseId;
        this.type = type;
    }

    @Override
	protected String getPath() {
		// The base suffix gives the full path, e.g.
		// "yh_user_questions_err_collect_list_clear_1_0.do".
		return "yh_user_questions_err_collect_list_clear" + super.getPath();
	}
	@Override
	protected void writeBody(XmlSerializer serializer) throws IOException {
		super.writeBody(serializer);
		serializer.attribute(null, "sid",AppSession.getInstance().getSid());
		serializer.attribute(null, "c_s", String.valueOf(AppSession.getInstance().getClientSystem()));
        serializer.attribute(null, "course_id",courseId);
        serializer.attribute(null, "type",String.valueOf(type));
	}



}
