package com.zalratec.laputa.util;

import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: BreakTextUtil
 * @Description: 截取及获取自适应的截取每行字符的工具
 * 
 */
public class BreakTextUtil {

    /**
     * Read once when the class loads, from the system display metrics rather than any activity's
     * context.
     */
    public static float scale = Resources.getSystem().getDisplayMetrics().density;

    /**
     * 将dip或dp值转换为px值，保证尺寸大小不变
     * 
     * @param dipValue dip值
     * @return px值
     */
    public static int dipToPixel(int dipValue) {
        // Adding 0.5 before truncation rounds to the nearest pixel for non-negative values: at
        // density 1.5, 3 dip gives 4.5 + 0.5 = 5 px.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * @Title: clipString
     * @Description: 截取相应宽度的字符串(单行)
     * @param str 总字符串
     * @param paint 用于绘制的paint
     * @param pixel 显示的像素宽度
     * @return 截取后的字符串
     */
    public static String clipString(String str, Paint paint, int pixel) {
        int counts = paint.breakText(str, true, pixel, null);
        String result;
        // breakText counts how many leading chars fit in pixel. If 10 fit out of 20, the result is
        // the first 8 chars plus "..."; if fewer than 2 fit, just "..."; a string that fits whole
        // is returned as is.
        if (counts != str.length()) {
            result = str.substring(0, Math.max(counts - 2, 0)) + "...";
        } else
            result = str;
        return result;
    }

    /**
     * 获取宽度自适应的字符，最多返回4行
     * 
     * @param str 总字符串
     * @param paint 用于绘制的paint
     * @param pixel 显示的像素宽度
     * @return 每行的字符串
     */
    public static List<String> messureTitle(String str, Paint paint, int pixel) {
        List<String> list = new ArrayList<String>();
        StringBuffer sb = new StringBuffer(str);
        int counts = 0;
        for (int i = 0; i < sb.length(); i = i + counts) {
            counts = paint.breakText(sb, i, sb.length(), true, pixel, null);
            if ((i + counts) == sb.length()) {
                list.add(sb.substring(i, i + counts));
                break;
            }
            if (sb.charAt(i + counts) == ' ' || sb.charAt(i + counts - 1) == ' ') {
                list.add(sb.substring(i, i + counts));
            }
            else {
                // A cut in the middle of a word is marked with "--" written into the buffer
                // itself, so later offsets count those inserted chars.
                sb.insert(i + counts - 1, "--");
                list.add(sb.substring(i, i + counts));
            }
        }
        // Output is capped at four lines: with five or more, the first four are kept and the
        // fourth loses its last 3 chars to "...".
        if (list.size() >= 5) { // 超过4行，需要截取
            list = list.subList(0, 4);
            String fourthLine = list.get(3);
            // A fourth line shorter than 3 chars makes substring throw, and it is then left as it
            // was.
            try {
                fourthLine = fourthLine.substring(0, fourthLine.length() - 3);
                fourthLine = fourthLine + "...";
                list.set(3, fourthLine);
            } catch (Exception e) {
            }
        }
        return list;
    }

    /**
     * @Title: messureTextWithTextPaint
     * @Description: 获取自适应文本
     * @param str 总字符串
     * @param paint 用于绘制的paint
     * @param pixel 显示的像素宽度
     * @return 每行的字符串
     */
    public static List<String> messureTextWithTextPaint(String str, TextPaint paint, int pixel) {
        List<String> list = new ArrayList<String>();
        StringBuffer sb = new StringBuffer(str);
        int counts = 0;
        float[] widths = new float[10];
        for (int i = 0; i < sb.length(); i = i + counts) {
            // A width narrower than the next char still takes that one char, so every line moves on.
            counts = Math.max(paint.breakText(sb, i, sb.length(), true, pixel, widths), 1);
            // Plain breaking: no hyphen marks or line cap, unlike messureTitle.
            list.add(sb.substring(i, i + counts));
        }

        return list;
    }
}
