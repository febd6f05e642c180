/*
 * Fetches a course's knowledge points as a tree of up to three Category levels. getPath picks the
 * action from type, while writeBody sends only the course id. Three fields hold the current node
 * at each depth, and a level start tag creates its node. On the end tag, a level1 joins
 * level1List, a level2 joins the current level1's children, and a level3 joins the current
 * level2's children.
 */
package com.selnovia.wxhks.request;

import com.selnovia.common.session.AppSession;
import com.selnovia.wxhks.model.Category;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class KnowledgeListRequest extends XmlRequest{
    Category level1;
    Category level2;
    Category level3;

    List<Category> level1List = new ArrayList<>();
    String courseId="";
    int type;

    public KnowledgeListRequest(String courseId, int type) {
        this.courseId = courseId;
        this.type = type;
    }

    @Override
	protected String getPath() {
		// type only selects the action: 60 gives "yh_user_questions_knowledge_list_1_0.do", and
		// any other value, such as 0, gives "yh_user_zsd_list_1_0.do".
		return (type==60?"yh_user_questions_knowledge_list":"yh_user_zsd_list") + super.getPath();
	}
	@Override
	protected void writeBody(XmlSerializer serializer) throws IOException {
		super.writeBody(serializer);
		serializer.attribute(null, "sid",AppSession.getInstance().getSid());
		serializer.attribute(null, "c_s", String.valueOf(AppSession.getInstance().getClientSystem()));
        serializer.attribute(null, "course_id",courseId);
	}

	@Override
	public void parseBody(XmlPullParser parser){
		if (parser.getName().equals("level1")) {
			level1 = new Category();
			level1.setId(parser.getAttributeValue(null, "id"));
			level1.setName(parser.getAttributeValue(null, "name"));
			level1.setNumber(parser.getAttributeValue(null, "sum"));
            // Each level needs a numeric type attribute. Integer.parseInt throws
            // NumberFormatException when it is missing or not a number.
            level1.setType(Integer.parseInt(parser.getAttributeValue(null, "type")));
		} else if (parser.getName().equals("level2")) {
			level2 = new Category();
			level2.setId(parser.getAttributeValue(null, "id"));
			level2.setName(parser.getAttributeValue(null, "name"));
			level2.setNumber(parser.getAttributeValue(null, "sum"));
            level2.setType(Integer.parseInt(parser.getAttributeValue(null, "type")));
		}else if (parser.getName().equals("level3")) {
			level3 = new Category();
			level3.setId(parser.getAttributeValue(null, "id"));
			level3.setName(parser.getAttributeValue(null, "name"));
			level3.setNumber(parser.getAttributeValue(null, "sum"));
            level3.setType(Integer.parseInt(parser.getAttributeValue(null, "type")));
		}
	}
	@Override
	public void onEndTag(XmlPullParser parser) {
		super.onEndTag(parser);
		if (parser.getName().equals("level1")) {
            level1List.add(level1);
		}if (parser.getName().equals("level2")) {
            // Precondition: a level2 closes inside an open level1 and a level3 inside a level2, so
            // the parent fields point at the right node.
            level1.getChildren().add(level2);
		}if (parser.getName().equals("level3")) {
            level2.getChildren().add(level3);
		}
	}

    public List<Category> getLevel1List() {
        return level1List;
    }
}
