/*
 * Sends a HomeWork's id and teacher id with the session id and client system, and getCourse hands
 * back the same object the request was built with.
 */
package app.net.request;

import com.selnovia.common.session.AppSession;
import com.selnovia.wxhks.model.HomeWork;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class SelectCourseRequest extends XmlRequest {
    HomeWork course;

    /**
     * This returns a full literal rather than prefixing super.getPath(), so the URL is server url
     * + "teacher/" + this string, and a change to the shared suffix does not reach it.
     */
    protected String getPath() {
        return "yh_user_select_course_1_0.do";
    }

    public SelectCourseRequest(HomeWork course) {
        this.course = course;
    }

    protected void writeBody(XmlSerializer serializer) throws IOException {
        super.writeBody(serializer);
        serializer.attribute(null,"c_s", String.valueOf(AppSession.getInstance().getClientSystem()));
        serializer.attribute(null,"sid", AppSession.getInstance().getSid());
        serializer.attribute(null,"course_id", course.getId());
        serializer.attribute(null,"teacherid", course.getTeacherId());
    }

    public HomeWork getCourse() {
        return course;
    }
}
