/*
 * Sends a collect operation for one question and point. The constructor fixes the question id,
 * point id and op. writeBody serializes them with the session id and client system. getOp and
 * getQuestionId let the caller read back what this request carried.
 */
package com.selnovia.wxhks.request;

import com.selnovia.common.session.AppSession;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class CollectQuestionRequest extends XmlRequest{
    String questionId="";
    int op;
    String pointId="";

    /**
     * Arguments come as (questionId, pointId, op). op is sent as a decimal string, so 1 goes out
     * as "1".
     */
    public CollectQuestionRequest(String questionId, String pointId, int op) {
        this.questionId = questionId;
        this.op = op;
        this.pointId = pointId;
    }

    @Override
	protected String getPath() {
		return "yh_user_questions_collect_op" + super.getPath();
	}
    public int getOp() {
        return op;
    }
    public String getQuestionId() {
        return questionId;
    }
	@Override
	protected void writeBody(XmlSerializer serializer) throws IOException {
		super.writeBody(serializer);
		serializer.attribute(null, "sid",AppSession.getInstance().getSid());
		serializer.attribute(null, "c_s", String.valueOf(AppSession.getInstance().getClientSystem()));
        serializer.attribute(null, "question_id", questionId);
        serializer.attribute(null, "point_id", pointId);
        serializer.attribute(null, "op", String.valueOf(op));
	}

}
