/*
 * Requests a list and turns each returned item element into a Student holding its id and name;
 * writeBody puts the session id and client system on the request root, parseBody fills items, and
 * getItems hands that list back once parsing is done.
 */
package app.net.request;

import app.model.Student;

import com.selnovia.common.session.AppSession;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class ClassListRequest extends XmlRequest {
    /**
     * Filled in document order and never cleared by this class.
     */
    ArrayList<Student> items = new ArrayList<Student>();
    Student currentItem;

    protected String getPath() {
        return "yh_user_cls_list" + super.getPath();
    }

    protected void writeBody(XmlSerializer serializer) throws IOException {
        super.writeBody(serializer);
        serializer.attribute(null, "sid", AppSession.getInstance().getSid());
        serializer.attribute(null,"c_s", String.valueOf(AppSession.getInstance().getClientSystem()));
    }

    public void parseBody(XmlPullParser parser) {
        // Only item elements are read; every other element, including the root, is ignored, and an
        // absent id or name attribute leaves that field null because getAttributeValue returns
        // null for missing attributes.
        if (parser.getName().equals("item")) {
            currentItem = new Student();
            currentItem.setId(parser.getAttributeValue(null, "id"));
            currentItem.setName(parser.getAttributeValue(null, "name"));
            items.add(currentItem);
        }
    }

    public ArrayList<Student> getItems() {
        return items;
    }
}
