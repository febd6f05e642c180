package http.xml;

import core.error.ApiException;
import core.error.ParseException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Xml响应报文解析接口
 */
public interface ResponseParser<T, I> {

    /**
     * 解析响应内容
     * <p>
     * 
     * @param data
     * @return 处理器
     * @throws core.error.ParseException
     * @throws core.error.ApiException
     * @throws java.io.IOException
     * @throws org.xmlpull.v1.XmlPullParserException
     */
    ResponseParser parse(I data) throws ParseException, ApiException,
            IOException, XmlPullParserException;

    /**
     * 响应回来之后的处理
     * 
     * @param data
     */
    void handle(T data);
}
