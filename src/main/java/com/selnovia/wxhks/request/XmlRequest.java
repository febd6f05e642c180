/*
 * Base for the XML requests. getXmlBody serializes a UTF-8 document with a single req element
 * whose attributes come from the subclass's writeBody, and the path is the subclass's action name
 * plus the _1_0.do suffix. The parsing hooks do nothing by default, so subclasses override only
 * what their reply needs.
 */
package com.selnovia.wxhks.request;

import android.util.Xml;

import com.selnovia.common.session.AppSession;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import http.xml.XmlResponseParser;

public abstract class XmlRequest extends XmlResponseParser{
	// Common suffix that subclasses append to their action name.
	@Override
	protected String getPath() {
		return "_1_0.do";
	}
	@Override
	public String getBodyString(){
		return null;
	}
	protected void writeBody(XmlSerializer serializer)throws IOException {
	}

	@Override
	public String getXmlBody() {
		// writeBody runs directly after startTag, while XmlSerializer still accepts attribute
		// calls. Writing text or a child tag before an attribute would make attribute throw
		// IllegalStateException.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer= new StringWriter();
		try {

			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "req");
			writeBody(serializer);
			serializer.endTag(null, "req");
			serializer.endDocument();
		} catch (Exception e) {
			// A half-written body is never sent: buildPayload turns this into a failed send.
			throw new IllegalStateException(e);
		}
		return writer.toString();
	}

	@Override
	public com.loopj.android.http.RequestParams getParams() {
		return null;
	}
	@Override
	public cz.msebera.android.httpclient.Header[] getHeaders() {
		// Reads the sid at each getHeaders call rather than at construction, so the current
		// session id is used.
		addHeader("Session", AppSession.getInstance().getSid());
		return super.getHeaders();
	}
	
	@Override
	public void handle(XmlPullParser parser) {

	}
	
	@Override
	public void parseBody(XmlPullParser parser) throws IOException,
			XmlPullParserException {
	
	}
	@Override
	public String getSecretKey() {
		return null;
	}
	// Maps the screen resolution to the server's screen type code, 3 by default.
	public  int getScreenType(){
		int width=AppSession.getInstance().getWidth();
		int height=AppSession.getInstance().getHeight();
		// For example, 750x1334 returns 4, while an unmatched size such as 1080x1920 falls through
		// to 3.
		if(width==640&&height==960){
			return 1;	  
		}else if(width==640&&height==1136){
			return 2;
		}else if(width==720&&height==1280){
			return 3;
		}else if(width==750&&height==1334){
			return 4;
		}else if(width==640&&height==960){
			return 5;
		}
		return 3;
	}
}
