/*
 * Submits a work by sending its id and test id, together with a type and the session id; it adds
 * no reply handling beyond the base class.
 */
package com.selnovia.wxhks.request;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import com.selnovia.common.session.AppSession;
import com.selnovia.wxhks.model.Test;

public class WorkSubmitRequest extends XmlRequest {

	Test work;
	
	int type;
	
	public WorkSubmitRequest(Test work, int type) {
		this.work = work;
		this.type = type;
	}

	/**
	 * Returns the type given to the constructor, so a caller can read back what was sent.
	 */
	public int getType() {
		return type;
	}
	
	@Override
	protected String getPath() {
		
		return "yh_user_work_submit" + super.getPath();
	}

	@Override
	protected void writeBody(XmlSerializer xml) throws IOException {
		super.writeBody(xml);
		xml.attribute(null, "sid", AppSession.getInstance().getSid());
		xml.attribute(null, "c_s", String.valueOf(AppSession.getInstance().getClientSystem()));
		xml.attribute(null, "work_id",  work.getId());
		xml.attribute(null, "test_id", work.getTestId());
		xml.attribute(null, "type", String.valueOf(type));
	}
	
	

}
