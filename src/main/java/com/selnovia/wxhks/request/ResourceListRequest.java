/*
 * Requests a page of resources for the QueryCondition's id, starting at its start id and limited
 * to its count. It collects one CourseResource per "item" element of the reply.
 */
package com.selnovia.wxhks.request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import com.selnovia.common.model.CourseResource;
import com.selnovia.common.model.QueryCondition;
import com.selnovia.common.session.AppSession;

public class ResourceListRequest extends XmlRequest {

	QueryCondition condition;
	/**
	 * The last item built; each "item" element makes a new CourseResource, filled from attributes
	 * only and added at once.
	 */
	CourseResource currentItem;
	List<CourseResource> items = new ArrayList<CourseResource>();

	public ResourceListRequest(QueryCondition condition) {
		this.condition = condition;
	}

	@Override
	protected String getPath() {
		return "yh_user_zsd_resource_list" + super.getPath();
	}

	@Override
	protected void writeBody(XmlSerializer xml) throws IOException {
		super.writeBody(xml);
		xml.attribute(null, "sid", AppSession.getInstance().getSid());
		xml.attribute(null, "c_s", String.valueOf(AppSession.getInstance().getClientSystem()));
		xml.attribute(null, "id", condition.getId());
		// The start id is written as the condition returns it, with no String.valueOf conversion,
		// unlike the count below.
		xml.attribute(null, "start_id", condition.getStartId());
		xml.attribute(null, "sum", String.valueOf(condition.getSum()));
	}

	@Override
	public void parseBody(XmlPullParser xml) {
		if  (xml.getName().equals("item")) {
			currentItem = new CourseResource();
			currentItem.setId(xml.getAttributeValue(null, "id"));
			// The reply's "title" attribute is stored as the resource's name.
			currentItem.setName(xml.getAttributeValue(null, "title"));
			currentItem.setDate(xml.getAttributeValue(null, "date"));
			items.add(currentItem);
		}
	}

	public List<CourseResource> getItems() {
		return items;
	}
}
