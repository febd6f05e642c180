/*
 * Fetches one page of messages, using the QueryCondition's start id and count as the page window.
 * Each "msg" element of the reply becomes a Notice appended to the list that getMessages returns.
 */
package com.selnovia.wxhks.request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import com.selnovia.common.model.QueryCondition;
import com.selnovia.common.session.AppSession;
import com.selnovia.wxhks.model.Notice;

public class MessageListRequest extends XmlRequest {

	QueryCondition condition;
	List<Notice> messages  = new ArrayList<Notice>();
	
	/**
	 * Holds the last Notice built; each "msg" element makes a fresh object, so no two list entries
	 * are the same object.
	 */
	Notice currentMessage;
	
	public MessageListRequest(QueryCondition condition) {
		super();
		this.condition = condition;
	}

	@Override
	protected String getPath() {
		return "yh_user_message_list" + super.getPath();
	}

	@Override
	protected void writeBody(XmlSerializer xml) throws IOException {
		super.writeBody(xml);
		xml.attribute(null, "sid", AppSession.getInstance().getSid());
		xml.attribute(null, "c_s", String.valueOf(AppSession.getInstance().getClientSystem()));
		xml.attribute(null,"start_id", String.valueOf(condition.getStartId()));
		xml.attribute(null,"sum", String.valueOf(condition.getSum()));
	}
	
	@Override
	public void parseBody(XmlPullParser xml) throws IOException,
			XmlPullParserException {
		if(xml.getName().equals("msg")){
			currentMessage = new Notice();
			currentMessage.setId(xml.getAttributeValue(null, "id"));
			currentMessage.setTitle(xml.getAttributeValue(null, "title"));
			currentMessage.setDate(xml.getAttributeValue(null, "date"));
			// nextText reads the element's text and leaves the parser on its end tag; the content
			// is trimmed before the Notice is added.
			currentMessage.setContent(xml.nextText().trim());
			messages.add(currentMessage);
		}
	}
	
	public List<Notice> getMessages() {
		return messages;
	}
	
}
