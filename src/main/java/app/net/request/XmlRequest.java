/*
 * Base for the XML requests: the URL joins the session's server URL, the teacher/ segment and a
 * subclass path, and the body wraps whatever writeBody emits in a UTF-8 req document. Subclasses
 * supply only attributes and child elements, while this class owns the document start, the req
 * root and its closing; the remaining overrides here do nothing or return null.
 */
package app.net.request;

import android.util.Xml;

import core.util.log.AppLogger;

import com.selnovia.common.session.AppSession;

import com.loopj.android.http.RequestParams;

import http.xml.XmlResponseParser;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 封装xml请求
 * 不同的请求重写{@link XmlRequest#writeBody}和{@link XmlResponseParser#parseBody}、{@link XmlRequest#getPath}方法
 *
 */

public abstract class XmlRequest extends XmlResponseParser {

    @Override
    public String getUrl() {
        // For example, the path yh_user_cls_list + _1_0.do gives server url +
        // teacher/yh_user_cls_list_1_0.do.
        return AppSession.getInstance().getServerUrl() + "teacher/" + getPath();
    }

    @Override
    public void parseBody(XmlPullParser parser) {

    }

    @Override
    public void handle(XmlPullParser parser) {

    }

    @Override
    public String getBodyString() {

        return null;
    }

    @Override
    public RequestParams getParams() {
        return null;
    }

    @Override
    public String getSecretKey() {
        return null;
    }


    protected String getPath() {
        // Shared suffix that subclasses append to their own name by calling super.getPath().
        return "_1_0.do";
    }

    ;

    protected void writeBody(XmlSerializer serializer) throws IOException {

    }

    @Override
    public String getXmlBody() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            // 设置文档开始
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "req");
            // writeBody runs right after the req start tag, so the attributes it writes land on
            // req, and any child tags it opens must come after them.
            this.writeBody(serializer);
            serializer.endTag(null, "req");
            serializer.endDocument();
        } catch (Exception e) {
            // A half-written body is never sent: buildPayload turns this into a failed send.
            throw new IllegalStateException(e);
        }
        AppLogger.getInstance().write(writer.toString());
        return writer.toString();
    }


    @Override
    public cz.msebera.android.httpclient.Header[] getHeaders() {

        // The session id is added as a Session header each time headers are requested, before the
        // parent's headers are returned.
        addHeader("Session", AppSession.getInstance().getSid());
        return super.getHeaders();
    }
}
