/*
 * Requests one page of points for a course and type, and collects each point element of the reply
 * as a Category. Paging values come from the QueryCondition: start_id and sum, sent alongside
 * course_id. No onEndTag override is needed, because each point is complete from its attributes
 * and is added as soon as its start tag is parsed.
 */
package com.selnovia.wxhks.request;

import com.selnovia.common.model.QueryCondition;
import com.selnovia.common.session.AppSession;
import com.selnovia.wxhks.model.Category;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class ErrCollectListRequest extends XmlRequest {
    Category point;
    List<Category> points = new ArrayList<>();
    QueryCondition condition;
    int type;
    public ErrCollectListRequest(QueryCondition condition, int type) {
        this.condition = condition;
        this.type = type;
    }

    @Override
	protected String getPath() {
		return "yh_user_questions_err_collect_list" + super.getPath();
	}
	@Override
	protected void writeBody(XmlSerializer serializer) throws IOException {
		super.writeBody(serializer);
		serializer.attribute(null, "sid",AppSession.getInstance().getSid());
		serializer.attribute(null, "c_s", String.valueOf(AppSession.getInstance().getClientSystem()));
        serializer.attribute(null, "course_id",condition.getCourseId());
        serializer.attribute(null, "type", String.valueOf(type));
		serializer.attribute(null, "start_id", condition.getStartId());
        // The condition's sum goes out as a decimal string, e.g. 20 becomes "20".
        serializer.attribute(null, "sum", String.valueOf(condition.getSum()));
	}

	@Override
	public void parseBody(XmlPullParser parser){
		if (parser.getName().equals("point")) {
			point = new Category();
			point.setId(parser.getAttributeValue(null, "id"));
			point.setName(parser.getAttributeValue(null, "name"));
			// The reply's sum attribute is stored unparsed as the Category number.
			point.setNumber(parser.getAttributeValue(null, "sum"));
			points.add(point);
		}
	}



    public List<Category> getPoints() {
        return points;
    }
}
