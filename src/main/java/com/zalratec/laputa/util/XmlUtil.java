/*
 * Converts between Date values and XSD date-time strings, builds simple XML tag strings, and reads
 * a DOM from a string plus the text of an element. The time-unit constants feed both date methods:
 * xsdToDate turns a parsed offset into the milliseconds that a SimpleTimeZone needs, and dateToXsd
 * splits the default zone's offset back into hours and minutes. The methods share no mutable
 * state, so they can be called in any order.
 */
package com.zalratec.laputa.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public final class XmlUtil {

  public static final int ONE_SECOND_IN_MILLISECONDS = 1000;
  public static final int ONE_MINUTE_IN_SECONDS      = 60;
  public static final int ONE_HOUR_IN_MINUTES        = 60;
  public static final int ONE_DAY_IN_HOURS           = 24;
  public static final int ONE_MINUTE_IN_MILLISECONDS = ONE_SECOND_IN_MILLISECONDS * ONE_MINUTE_IN_SECONDS;
  public static final int ONE_HOUR_IN_MILLISECONDS   = ONE_MINUTE_IN_MILLISECONDS * ONE_HOUR_IN_MINUTES;
  public static final int ONE_HOUR_IN_SECONDS        = ONE_HOUR_IN_MINUTES * ONE_MINUTE_IN_SECONDS;
  public static final int ONE_DAY_IN_MINUTES         = ONE_HOUR_IN_MINUTES * ONE_DAY_IN_HOURS;
  public static final int ONE_DAY_IN_SECONDS         = ONE_DAY_IN_MINUTES * ONE_MINUTE_IN_SECONDS;
  /**
   * All values are int; the largest, 86,400,000, fits comfortably.
   */
  public static final int ONE_DAY_IN_MILLISECONDS    = ONE_DAY_IN_SECONDS * ONE_SECOND_IN_MILLISECONDS;

  /**
   * Argument 1 is the tag name, 2 the text and 3 the namespace prefix, so ("a", "b", "ns") gives
   * "<ns:a>b</ns:a>".
   */
  static final String SIMPLE_XML_TAG_TEMPLATE = "<%1$s>%2$s</%1$s>";
  static final String XML_TAG_TEMPLATE        = "<%3$s:%1$s>%2$s</%3$s:%1$s>";

  /**
   * The date is required; the time (group 4) and the offset (group 8) are optional. Fractional
   * seconds are matched but not read. Day 31 is accepted for any month.
   */
  public static final Pattern XsdDateTimePattern = Pattern
      .compile("(\\d{4})-(0[1-9]|1[0-2])-(0[1-9]|[12]\\d|3[0-1])(T([0-1]\\d|2[0-3]):([0-5]\\d):([0-5]\\d)(?:\\.\\d+)?)?(Z|[+\\-]\\d{2}:[0-5]\\d)?");
      
  public static final String makeXmlTag(String name, String text) {
    // A null namespace selects the template without a prefix.
    return makeXmlTag(name, text, null);
  }

  public static final String makeXmlTag(String tagName, String text, String nameSpace) {
    if (StringUtil.isNullOrEmpty(nameSpace)) {
      return String.format(SIMPLE_XML_TAG_TEMPLATE, tagName, text);
    }

    return String.format(XML_TAG_TEMPLATE, tagName, text, nameSpace);
  }

  public static final Date xsdToDate(String date) {
    // find() is used rather than matches(), so the first match anywhere in the string counts and
    // text around it is ignored; no match returns null.
    Matcher search = XsdDateTimePattern.matcher(date);

    Date result = null;
    if (search.find()) {
      Calendar calendar = null;
      int year = Integer.valueOf(search.group(1));
      // Calendar months are zero-based, so "03" becomes 2.
      int month = Integer.valueOf(search.group(2)) - 1;
      int day = Integer.valueOf(search.group(3));

      int hour = 0, minute = 0, second = 0;
      if (!StringUtil.isNullOrEmpty(search.group(4))) {
        hour = Integer.valueOf(search.group(5));
        minute = Integer.valueOf(search.group(6));
        second = Integer.valueOf(search.group(7));
      }

      TimeZone timeZone = null;
      String timeZoneGroup = search.group(8);
      if (!StringUtil.isNullOrEmpty(timeZoneGroup)) {
        int millisTimeZone = 0;
        if ("Z".equals(timeZoneGroup)) {
          int hourTimeZone = 0;
          int minuteTimeZone = 0;
          // "Z" keeps millisTimeZone at 0 and only builds the zone ID "GMT+00:00".
          timeZoneGroup = "GMT+" + String.format("%1$02d:%2$02d", hourTimeZone, minuteTimeZone);
        }
        else {
          // Replacing '+' with '0' lets parseInt read "+05" as 5, while "-05" parses as -5.
          int hourTimeZone = Integer.parseInt(timeZoneGroup.substring(0, 3).replace('+', '0'));
          int minuteTimeZone = Integer.valueOf(timeZoneGroup.substring(4));
          // the minutes of a negative offset count towards the west as well
          if (timeZoneGroup.charAt(0) == '-') {
            minuteTimeZone = -minuteTimeZone;
          }
          // For "-05:30" this is -5 * 3,600,000 + -30 * 60,000 = -19,800,000 ms, with the ID
          // "GMT-05:30".
          millisTimeZone = hourTimeZone * ONE_HOUR_IN_MILLISECONDS + minuteTimeZone * ONE_MINUTE_IN_MILLISECONDS;
          timeZoneGroup = "GMT" + timeZoneGroup;
        } // else
        timeZone = new SimpleTimeZone(millisTimeZone, timeZoneGroup);
      }
      else {
        // A value without an offset is read as local time in the JVM's default zone.
        timeZone = TimeZone.getDefault();
      } // else

      calendar = Calendar.getInstance(timeZone);
      calendar.set(year, month, day, hour, minute, second);
      // Calendar.getInstance starts from the current instant, and set() leaves its milliseconds in
      // place, so they are cleared to keep the result exact to the second.
      calendar.set(Calendar.MILLISECOND, 0);
      result = calendar.getTime();
    }

    return result;
  }

  public static Document parseXml(String xml) throws SAXException {
    Document document = null;
    // Null or empty input returns null without building a parser.
    if (StringUtil.isNullOrEmpty(xml)) {
      return null;
    } // if

    ByteArrayInputStream inputStream = null;
    try {
      // Get a DocumentBuilder from the DocumentBuilderFactory.
      DocumentBuilderFactory factory =
		DocumentBuilderFactory.newInstance();
      factory.setExpandEntityReferences(true);
      factory.setIgnoringElementContentWhitespace(true);
      factory.setNamespaceAware(true);
      // Keep external entities from being resolved where the parser allows it
      try {
        // Either setFeature call can throw ParserConfigurationException, which is caught below so
        // that parsing still goes ahead.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (ParserConfigurationException e) {
        // the platform parser does not support these features
      }
      DocumentBuilder builder = factory.newDocumentBuilder();
      // The string is encoded as UTF-8 bytes before being parsed.
      inputStream = new ByteArrayInputStream(xml.getBytes("utf-8"));
      // A SAXException from malformed XML is not caught and reaches the caller; I/O and
      // configuration failures leave the result null.
      document = builder.parse(inputStream);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      document = null;
    } catch (IOException e) {
      e.printStackTrace();
      document = null;
    } catch (ParserConfigurationException e) {
      e.printStackTrace();
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        } // catch
      } // if
    } // finally

    return document;
  }

    public static String getChildElementText(Element parent, String nodeName) {
        if (parent == null) {
            return null;
        }

        if (StringUtil.isNullOrEmpty(nodeName)) {
            return null;
        }

        // getElementsByTagName searches all descendants in document order, not only direct
        // children, and item(0) is null when nothing matches.
        Element element = (Element) parent.getElementsByTagName(nodeName).item(0);
        if (element != null) {
            // Relies on the first child being a text node; only that node's data is returned, and
            // an element with no children yields "".
            Text t = (Text) element.getFirstChild();
            return t == null ? "" : t.getData();
        }

        return null;
    }

    public static String getElementText(Element parent) {
        if (parent == null) {
            return null;
        }


        // Reads only the element's first child, which must be a text node, giving "" when there is
        // none.
        Text t = (Text) parent.getFirstChild();
        return t == null ? "" : t.getData();
    }

  public static final String dateToXsd(Date date) {
    // %tF and %tT render the date as yyyy-MM-dd and HH:mm:ss in the default zone.
    String result = String.format("%1$tFT%1$tT", date);
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    // The offset is taken at this instant, so daylight saving time counts; integer division keeps
    // the sign, so +19,800,000 ms gives 5.
    int hourTimeZone = calendar.getTimeZone().getOffset(calendar.getTimeInMillis()) / ONE_HOUR_IN_MILLISECONDS;
    int minuteTimeZone =
        Math.abs((calendar.getTimeZone().getOffset(calendar.getTimeInMillis()) % ONE_HOUR_IN_MILLISECONDS) / ONE_MINUTE_IN_MILLISECONDS);
    String timeZone = String.format("%1$+03d:%2$02d", hourTimeZone, minuteTimeZone);
    return result + timeZone;
  }
  
}
