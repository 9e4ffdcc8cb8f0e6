/*
 * Builds clock face objects from two XML strings held in this config. parserFace reads timeFace
 * into a BitmapFace and timeNormalFace into a DelayedBitmapFace, and stores them in the
 * timeFaceInstance and timeNormalFaceInstance fields inherited from CommonConfigBean. In each
 * face, the attributes of the root tag give the name, material id and scaled size. Element
 * attributes carry comma-separated image, color, bounds and flag fields, and each becomes a
 * FaceElement added to the face's FaceSize. Callers set the XML strings first, then call
 * parserFace; CommonConfigBean.clear disposes what it built.
 */
package com.free.launcher3d.bean;

import android.text.TextUtils;
import android.util.Xml;

import com.free.launcher3d.clockview.element.DateElement;
import com.free.launcher3d.clockview.element.FaceElement;
import com.free.launcher3d.clockview.element.WeatherElement;
import com.free.launcher3d.clockview.element.WeatherIconElement;
import com.free.launcher3d.clockview.element.WeekElement;
import com.free.launcher3d.clockview.face.BitmapFace;
import com.free.launcher3d.clockview.face.DelayedBitmapFace;
import com.free.launcher3d.clockview.source.FaceSize;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ClockConfigBean extends CommonConfigBean {
    /**
     * Stored and returned only; parsing does not read it.
     */
    private int style;
    public int isNewClock = 0;

    /**
     * Multiplies every parsed width, height and element bound; it starts at 1 and this class never
     * changes it, so "200" stays 200.
     */
    private float scale = 1f;

    /**
     * XML source for the main face; parserFace skips it when null or empty.
     */
    public String timeFace;
    /**
     * XML source for the normal face, parsed the same way into a DelayedBitmapFace.
     */
    public String timeNormalFace;

    public int datesize, bpaddingLeft, bpaddingRight, bpaddingTop,
            bpaddingBottom, tpaddingLeft, tpaddingRight, tpaddingTop,
            tpaddingBottom, paddingLeft, paddingRight, paddingTop,
            paddingBottom;

    public String datecolor;

    public int getStyle() {
        return style;
    }

    /**
     * The two strings are parsed independently, so an XML error in the first does not stop the
     * second. Only XmlPullParserException and IOException are caught. A NumberFormatException or
     * ArrayIndexOutOfBoundsException from a malformed element value leaves the method, and the
     * face built so far stays in its field.
     */
    public void parserFace() {
        if (!TextUtils.isEmpty(timeFace)) {
            XmlPullParser parser = Xml.newPullParser();
            // The string is encoded with the platform default charset and declared as UTF-8 to the
            // parser; on Android the default charset is UTF-8, so the two agree.
            InputStream inputStr = new ByteArrayInputStream(timeFace.getBytes());

            try {
                parser.setInput(inputStr, "UTF-8");

                int type = parser.getEventType();
                String name;

                // Walks every pull event up to the end of the document, but only START_TAG events
                // do anything.
                while (type != XmlPullParser.END_DOCUMENT) {
                    // getName is null for text and end-document events; it is only compared inside
                    // the START_TAG case, where it is set.
                    name = parser.getName();

                    switch (type) {
                        case XmlPullParser.START_TAG:
                            // Each TimeFace tag creates a new BitmapFace, so a second such tag
                            // replaces the first. Other tag names are ignored.
                            if (name.equals("TimeFace")) {
                                timeFaceInstance = new BitmapFace();
                                FaceSize fs = new FaceSize();

                                // The FaceSize is attached before the attributes are read, so
                                // width, height and elements set below end up on this face.
                                timeFaceInstance.source = fs;

                                // 得到节点node的属性
                                int len = parser.getAttributeCount();

                                // Attributes are handled in document order; keys not listed below
                                // are skipped.
                                for (int i = 0; i < len; i++) {
                                    String key = parser.getAttributeName(i);
                                    String v = parser.getAttributeValue(i);

                                    if (key.equals("name")) {
                                        timeFaceInstance.name = v;
                                    } else if (key.equals("objectName")) {
                                        timeFaceInstance.materialId = v;
                                    } else if (key.equals("width")) {
                                        // A non-numeric width throws NumberFormatException, which
                                        // the catch blocks below do not handle.
                                        fs.width = (int) (Integer.parseInt(v) * scale);
                                    } else if (key.equals("height")) {
                                        fs.height = (int) (Integer.parseInt(v) * scale);
                                    } else if (key.equals("weatherIcon") || key.equals("weather")
                                            || key.equals("week") || key.equals("date")
                                            || key.equals("bg") || key.equals("time1")
                                            || key.equals("time2") || key.equals("dot")
                                            || key.equals("time3") || key.equals("time4")) {
                                        FaceElement fe;

                                        // date, week, weather and weatherIcon get their own
                                        // element subclasses; bg, dot and time1 to time4 use the
                                        // plain FaceElement.
                                        if (key.equals("date")) {
                                            fe = new DateElement();
                                        } else if (key.equals("week")) {
                                            fe = new WeekElement();
                                        } else if (key.equals("weather")) {
                                            fe = new WeatherElement();
                                        } else if (key.equals("weatherIcon")) {
                                            fe = new WeatherIconElement();
                                        } else {
                                            fe = new FaceElement();
                                        }

                                        // Expected field order is image, color, left, top, right,
                                        // bottom, visible, enabled and an optional text. Fewer
                                        // than eight fields throws ArrayIndexOutOfBoundsException.
                                        String[] arr = v.split(",");

                                        // Type codes follow the key list: bg 0, time1 1, time2 2,
                                        // dot 3, time3 4, time4 5, date 6, week 7, weather 8,
                                        // weatherIcon 9.
                                        switch (key) {
                                            case "bg":
                                                fe.type = 0;
                                                break;
                                            case "time1":
                                                fe.type = 1;
                                                break;
                                            case "time2":
                                                fe.type = 2;
                                                break;
                                            case "dot":
                                                fe.type = 3;
                                                break;
                                            case "time3":
                                                fe.type = 4;
                                                break;
                                            case "time4":
                                                fe.type = 5;
                                                break;
                                            case "date":
                                                fe.type = 6;
                                                break;
                                            case "week":
                                                fe.type = 7;
                                                break;
                                            case "weather":
                                                fe.type = 8;
                                                break;
                                            case "weatherIcon":
                                                fe.type = 9;
                                                break;
                                        }

                                        fe.imageName = arr[0];
                                        fe.colorName = arr[1];
                                        // For "img,c1,0,0,200,100,true,false" at scale 1, the
                                        // bounds become left 0, top 0, right 200, bottom 100, with
                                        // visible true and enabled false.
                                        fe.left = (int) (Integer.parseInt(arr[2]) * scale);
                                        fe.top = (int) (Integer.parseInt(arr[3]) * scale);
                                        fe.right = (int) (Integer.parseInt(arr[4]) * scale);
                                        fe.bottom = (int) (Integer.parseInt(arr[5]) * scale);
                                        // Uses contains, so any field with "true" in it, such as "
                                        // true" with a leading space, counts as true.
                                        fe.visible = arr[6].contains("true");
                                        fe.enabled = arr[7].contains("true");
                                        // The ninth field is optional and defaults to empty text;
                                        // fields after it are ignored.
                                        fe.text = ((8 < arr.length) ? arr[8] : "");

                                        // Elements are added in attribute order.
                                        fs.addElement(fe);
                                    }
                                }
                            }
                            break;
                    }

                    type = parser.next();
                }

                inputStr.close();
            } catch (XmlPullParserException exp) {
                // Errors are only printed; the partly built face is kept and the stream is left
                // unclosed on this path.
                exp.printStackTrace();
            } catch (IOException exp) {
                exp.printStackTrace();
            }
        }

        // Same steps as above for the normal face, with a DelayedBitmapFace stored in
        // timeNormalFaceInstance.
        if (!TextUtils.isEmpty(timeNormalFace)) {
            XmlPullParser parser = Xml.newPullParser();
            InputStream inputStr = new ByteArrayInputStream(timeNormalFace.getBytes());

            try {
                parser.setInput(inputStr, "UTF-8");

                int type = parser.getEventType();
                String name;

                while (type != XmlPullParser.END_DOCUMENT) {
                    name = parser.getName();

                    switch (type) {
                        case XmlPullParser.START_TAG:
                            // Only a TimeNormalFace tag counts here; a TimeFace tag in this string
                            // is ignored.
                            if (name.equals("TimeNormalFace")) {
                                timeNormalFaceInstance = new DelayedBitmapFace();
                                FaceSize fs = new FaceSize();

                                timeNormalFaceInstance.source = fs;

                                // 得到节点node的属性
                                int len = parser.getAttributeCount();

                                for (int i = 0; i < len; i++) {
                                    String key = parser.getAttributeName(i);
                                    String v = parser.getAttributeValue(i);

                                    if (key.equals("name")) {
                                        timeNormalFaceInstance.name = v;
                                    } else if (key.equals("objectName")) {
                                        timeNormalFaceInstance.materialId = v;
                                    } else if (key.equals("width")) {
                                        fs.width = (int) (Integer.parseInt(v) * scale);
                                    } else if (key.equals("height")) {
                                        fs.height = (int) (Integer.parseInt(v) * scale);
                                    } else if (key.equals("weather") || key.equals("week")
                                            || key.equals("date") || key.equals("bg")
                                            || key.equals("time1") || key.equals("time2")
                                            || key.equals("dot") || key.equals("time3")
                                            || key.equals("time4")) {
                                        FaceElement fe;

                                        if (key.equals("date")) {
                                            fe = new DateElement();
                                        } else if (key.equals("week")) {
                                            fe = new WeekElement();
                                        } else if (key.equals("weather")) {
                                            fe = new WeatherElement();
                                        } else {
                                            fe = new FaceElement();
                                        }

                                        String[] arr = v.split(",");

                                        // date, week and weather keep their default type here
                                        switch (key) {
                                            case "bg":
                                                fe.type = 0;
                                                break;
                                            case "time1":
                                                fe.type = 1;
                                                break;
                                            case "time2":
                                                fe.type = 2;
                                                break;
                                            case "dot":
                                                fe.type = 3;
                                                break;
                                            case "time3":
                                                fe.type = 4;
                                                break;
                                            case "time4":
                                                fe.type = 5;
                                                break;
                                        }

                                        // Same field order and failure cases as the elements of
                                        // the main face.
                                        fe.imageName = arr[0];
                                        fe.colorName = arr[1];
                                        fe.left = (int) (Integer.parseInt(arr[2]) * scale);
                                        fe.top = (int) (Integer.parseInt(arr[3]) * scale);
                                        fe.right = (int) (Integer.parseInt(arr[4]) * scale);
                                        fe.bottom = (int) (Integer.parseInt(arr[5]) * scale);
                                        fe.visible = arr[6].contains("true");
                                        fe.enabled = arr[7].contains("true");
                                        fe.text = ((8 < arr.length) ? arr[8] : "");

                                        fs.addElement(fe);
                                    }
                                }
                            }
                            break;
                    }

                    type = parser.next();
                }

                inputStr.close();
            } catch (XmlPullParserException exp) {
                exp.printStackTrace();
            } catch (IOException exp) {
                exp.printStackTrace();
            }
        }
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
