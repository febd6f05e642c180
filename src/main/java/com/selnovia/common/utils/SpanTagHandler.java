/*
 * Html.fromHtml tag handler for the custom tags fb and fw. On the opening tag it records the
 * current output length. On the closing tag it puts a relative-size span and a foreground-colour
 * span over the text between the two tags. Both tags share one spanStart, so only one open tag's
 * range is tracked at a time.
 */
package com.selnovia.common.utils;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import org.xml.sax.XMLReader;

/**
 * 文字标签转换器
 */
public class SpanTagHandler implements Html.TagHandler {

    /**
     * Multiplier applied to the text size of tagged text; 1.0 leaves the size unchanged.
     */
    float relativeSize = 1.0f;
    int spanStart;

    public SpanTagHandler(float relativeSize)
    {
        this.relativeSize = relativeSize;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Tag names are matched exactly and case-sensitively; other tags are left to Html's
        // default handling.
        if(tag.equals("fb")) {
            if (opening) {
                // 开始标签的处理
                spanStart = output.length();
            }
            // E.g. if the output holds "Hi " (length 3) at the opening tag and "Hi 42" at the
            // closing one, both spans cover [3,5).
            if (!opening) {
                // 闭合标签的处理
                output.setSpan(new RelativeSizeSpan(relativeSize), spanStart, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge outside the styled
                // range.
                output.setSpan(new ForegroundColorSpan(Color.parseColor("#1faeff")), spanStart, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        else if(tag.equals("fw")) {
            if (opening) {
                // 开始标签的处理
                spanStart = output.length();
            }
            if (!opening) {
                // 闭合标签的处理
                output.setSpan(new RelativeSizeSpan(relativeSize), spanStart, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Same as the fb branch apart from the colour string.
                output.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), spanStart, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
