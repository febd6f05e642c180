/*
 * Submits a collect-work call for a Test and writes the server's reply back into that same Test.
 * writeBody sends its id and testnum, and parseBody copies test_id from the response element onto
 * it. The caller sees the result through getWork or through its own reference.
 */
package com.selnovia.wxhks.request;

import com.selnovia.common.session.AppSession;
import com.selnovia.wxhks.model.Test;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import http.ResponseConfig;

public class CollectWorkRequest extends XmlRequest{
    Test work;

    public CollectWorkRequest(Test work) {
        this.work = work;
    }

    public Test getWork() {
        return work;
    }

    @Override
	protected String getPath() {
		return "yh_user_collect_work" + super.getPath();
	}
	@Override
	protected void writeBody(XmlSerializer serializer) throws IOException {
		super.writeBody(serializer);
		serializer.attribute(null, "sid",
			AppSession.getInstance().getSid());
		serializer.attribute(null, "c_s", String
				.valueOf(AppSession.getInstance().getClientSystem()));
        serializer.attribute(null, "work_id",work.getId());
        serializer.attribute(null, "testnum", work.getTestNum());
	}

	@Override
	public void parseBody(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		super.parseBody(parser);
		// Only the element named by ResponseConfig.responseTag is read. If no such element
		// arrives, the Test keeps whatever testId it already had.
		if (parser.getName().equals(ResponseConfig.responseTag)) {
			work.setTestId(parser.getAttributeValue(null, "test_id"));
		}
	}
}
