/*
 * Parses an XML reply string with a pull parser and dispatches on its reply code. parse casts the
 * response to String and calls parseXml, which walks every event. At each start tag it stores the
 * code attribute if that tag is the response tag. A success or extra success code then calls
 * handle and the subclass's parseBody. An error code goes to parseError and a timeout code to
 * parseTimeout; both throw once they reach the message tag. Any other code throws ParseException,
 * and end tags go to onEndTag.
 */
package http.xml;

import core.error.ApiException;
import core.error.LoginExpiredException;
import core.error.ParseException;

import http.ResponseConfig;
import app.net.protocol.BaseRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import lombok.SneakyThrows;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 服务器返回的为xml报文的异步请求回调类，处理服务器返回的xml报文
 */
public abstract class XmlResponseParser extends BaseRequest<XmlPullParser, Object> {

    /** Reply code read from the response tag. */
    public String resultCode;

    /** Error text read from the message tag. */
    public String message;

    /**
     * The response must be a String; anything else fails at the cast.
     */
    @Override
    public ResponseParser parse(Object response) throws ParseException,
            ApiException, IOException, XmlPullParserException {
        return this.parseXml(((String) response));
    }

    /**
     * 解析到结束标签时调用
     * 
     * @param parser
     */
    public void onEndTag(XmlPullParser parser) {

    }

    @Override
    public String getContentType() {
        return "application/xml";
    }

    public XmlResponseParser parseXml(String responseBody) throws ParseException,
            ApiException, IOException, XmlPullParserException {

        XmlPullParser parser;
        int eventType;
        // The body is turned into UTF-8 bytes and read back as UTF-8, whatever encoding the XML
        // declares.
        ByteArrayInputStream bais = new ByteArrayInputStream(
                responseBody.getBytes("utf-8"));

        XmlPullParserFactory factory = XmlPullParserFactory
                .newInstance();
        parser = factory.newPullParser();
        parser.setInput(bais, "UTF-8");
        /**
         * 默认为START_DOCUMENT，先调用一次next()获取到要解析的第一个tag
         */
        parser.next();
        eventType = parser.getEventType();


        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {

                case XmlPullParser.START_TAG:
                    String tag = parser.getName();
                    // resultCode is set only at the response tag, yet it is read below on every
                    // start tag, so the response tag must be the first start tag.
                    if (tag.equals(ResponseConfig.responseTag)) {
                        this.resultCode = parser.getAttributeValue(null, ResponseConfig.codeTag);
                    }
                    // Checked on every start tag, so handle and parseBody run once per start tag,
                    // the response tag included. With the defaults, <resp rc="0"><a/></resp> calls
                    // them twice.
                    if (this.resultCode.equals(ResponseConfig.successCode) || ResponseConfig.extraSuccessCodes.indexOf(this.resultCode) != -1) {
                        this.handle(parser);
                        this.parseBody(parser);
                    } else {

                        // parseError and parseTimeout return on any tag but the message tag, so
                        // parsing continues until that tag is reached.
                        if (this.resultCode.equals(ResponseConfig.errorCode)) {
                            parseError(parser);
                        } else if (this.resultCode.equals(ResponseConfig.timeoutCode)) {
                            this.parseTimeout(parser);
                        } else {
                            throw new ParseException("解析错误");
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    onEndTag(parser);
                    break;

                default:
                    break;
            }
            eventType = parser.next();
        }
        return this;
    }

    /**
     * The throw in finally runs whether or not nextText succeeds, so reaching the message tag
     * always ends parsing with LoginExpiredException.
     */
    @SneakyThrows
    public void parseTimeout(XmlPullParser parser) {
        if (!parser.getName().equals(ResponseConfig.messageTag)) {
            return;
        }
        String errorMessage = "";
        try {
            errorMessage = parser.nextText();
        } catch (Exception e) {
        } finally {
            // Empty text, including when nextText failed, falls back to a fixed session-timeout
            // message; the exception's code is 0.
            String error = errorMessage.equals("") ? "session time out,try relogin" : errorMessage;
            throw new LoginExpiredException(error, 0);
        }
    }

    /**
     * At the message tag, reads the text and always throws: ApiException with code 1, or
     * ParseException if the text can't be read.
     */
    public void parseError(XmlPullParser parser) throws ParseException,
            ApiException {
        if (!parser.getName().equals(ResponseConfig.messageTag)) {
            return;
        }
        try {
            this.message = parser.nextText();
        } catch (Exception e) {
            throw new ParseException(e.getMessage());
        }
        throw new ApiException(this.message, 1);

    }

    /**
     * Called for each start tag of a success reply, after handle, with the parser on that tag.
     */
    public abstract void parseBody(XmlPullParser parser) throws IOException,
            XmlPullParserException;

}
