/*
 * Parses a two-level tree: each level1 element becomes a Chapter and each level2 inside it a
 * ScoreItem in that chapter's sections. parseBody creates objects on start tags and onEndTag
 * attaches them, so currentLevel1 and currentLevel2 carry state between the two callbacks.
 */
package app.net.request;

import app.model.Chapter;
import app.model.ScoreItem;

import com.selnovia.common.session.AppSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class SubjectListRequest extends XmlRequest {
	List<Chapter> level1s = new ArrayList<Chapter>();
	Chapter currentLevel1;
	ScoreItem currentLevel2;

	protected String getPath() {
		return "yh_user_sj_list" + super.getPath();
	}

	protected void writeBody(XmlSerializer serializer) throws IOException {
		super.writeBody(serializer);
		serializer.attribute(null, "sid", AppSession.getInstance()
				.getSid());
		serializer.attribute(null, "c_s", String.valueOf(AppSession
				.getInstance().getClientSystem()));
	}

	public void parseBody(XmlPullParser parser) {
		// The sum attribute lands in different setters: setNumber for a chapter, setScore for a
		// section.
		if (parser.getName().equals("level1")) {
			currentLevel1 = new Chapter();
			currentLevel1.setId(parser.getAttributeValue(null, "id"));
			currentLevel1.setName(parser.getAttributeValue(null, "name"));
			currentLevel1.setNumber(parser.getAttributeValue(null, "sum"));
		} else if (parser.getName().equals("level2")) {
			currentLevel2 = new ScoreItem();
			currentLevel2.setId(parser.getAttributeValue(null, "id"));
			currentLevel2.setName(parser.getAttributeValue(null, "name"));
			currentLevel2.setScore(parser.getAttributeValue(null, "sum"));
		}
	}

	public void onEndTag(XmlPullParser parser) {
		super.onEndTag(parser);
		// A chapter joins level1s only at its end tag, after its sections; <level1 id="a"><level2
		// id="b"/><level2 id="c"/></level1> yields chapter a with sections b then c.
		if (parser.getName().equals("level1")) {
			level1s.add(currentLevel1);
		}
		// Attaches to whichever chapter was created last, so level2 must sit inside a level1.
		if (parser.getName().equals("level2")) {
			currentLevel1.getSections().add(currentLevel2);
		}
	}

	public List<Chapter> getLevel1s() {
		return level1s;
	}

}
