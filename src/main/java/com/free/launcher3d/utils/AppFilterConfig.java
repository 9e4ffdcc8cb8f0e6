/*
 * Maps app components to a short prefix string, grouped into phone, SMS, browser, clock and other
 * categories, and reads the mapping from the app's bundled appfilter XML resource. Every public
 * query first calls loadAppFilter, which parses the XML once per process and fills the five shared
 * static maps; later calls return at once because loaded is already set. Each query builds its key
 * as package/class, so the XML component attribute must use exactly that form to match. Loading
 * runs under the class lock, and queries read the maps after it finishes.
 */
package com.free.launcher3d.utils;

import com.free.launcher3d.Launcher;
import com.free.launcher3d.R;

import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppFilterConfig {

    /**
     * Set before parsing starts, so whatever the parse leaves in the maps, even after an
     * exception, is kept for the rest of the process and the resource is not read again.
     */
    static boolean loaded = false;
	/**
	 * Each map goes from the component attribute, such as com.example/com.example.Dial, to its
	 * prefix attribute; the maps are public and mutable, so writes from elsewhere change every
	 * later query.
	 */
	public static final Map<String, String> phoneMap = new HashMap<String, String>();
	public static final Map<String, String> smsMap = new HashMap<String, String>();
	public static final Map<String, String> browserMap = new HashMap<String, String>();
	public static final Map<String, String> clockMap = new HashMap<String, String>();
	public static final Map<String, String> otherMap = new HashMap<String, String>();

    /**
     * Clears the maps, finds the resources root, then walks every parser event; for each start tag
     * it files the component and prefix into the map chosen by the tag name. Runs on the first
     * query, so Launcher.getInstance() must already return a live instance by then.
     */
    private synchronized static void loadAppFilter() {
    	if (loaded) {
    		return;
		}
    	loaded = true;
    	phoneMap.clear();
		smsMap.clear();
		browserMap.clear();
		clockMap.clear();
		otherMap.clear();
        XmlResourceParser parser = null;
        try {
            final int myResId = R.xml.appfilter;
            parser = Launcher.getInstance().getResources().getXml(myResId);
            int type  = -1;
            String tagName = null;
            // Throws, which skips all filling, when the first start tag is missing or is not
            // resources; on success the parser rests on that root tag, so the loop below begins by
            // visiting it.
            seekStartTag(parser, "resources");
            // The root tag falls through to the last branch and adds nothing unless it carries
            // both attributes.
            while ((type = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {
	            tagName = parser.getName();
	            if (type == XmlPullParser.START_TAG) {
	            	String componentName = null;
	            	String prefix = null;
	            	// Tag names match case-sensitively; any tag other than Phone, SMS, Browser or
	            	// Clock goes to otherMap.
	            	if (tagName.equals("Phone")) {
	                    final int count = parser.getAttributeCount();
	                    // If an attribute appears twice, the later value wins; other attribute
	                    // names are ignored.
	                    for (int i = 0; i < count; i++) {
	                        final String attr = parser.getAttributeName(i);
	                        final String value = parser.getAttributeValue(i);
	                        if (attr.equals("component")) {
	                            componentName = value;
	                        }else if (attr.equals("prefix")) {
	                            prefix = value;
	                        }
	                    }
	                    // A tag lacking either attribute is skipped; a component listed twice in
	                    // one category keeps its last prefix.
	                    if (componentName != null && prefix != null) {
	                    	phoneMap.put(componentName, prefix);
	                    }
	                }else if (tagName.equals("SMS")) {
	                    final int count = parser.getAttributeCount();
	                    for (int i = 0; i < count; i++) {
	                        final String attr = parser.getAttributeName(i);
	                        final String value = parser.getAttributeValue(i);
	                        if (attr.equals("component")) {
	                            componentName = value;
	                        }else if (attr.equals("prefix")) {
	                            prefix = value;
	                        }
	                    }
	                    if (componentName != null && prefix != null) {
	                    	smsMap.put(componentName, prefix);
	                    }
	                }else if (tagName.equals("Browser")) {
	                    final int count = parser.getAttributeCount();
	                    for (int i = 0; i < count; i++) {
	                        final String attr = parser.getAttributeName(i);
	                        final String value = parser.getAttributeValue(i);
	                        if (attr.equals("component")) {
	                            componentName = value;
	                        }else if (attr.equals("prefix")) {
	                            prefix = value;
	                        }
	                    }
	                    if (componentName != null && prefix != null) {
	                    	browserMap.put(componentName, prefix);
	                    }
	                }else if (tagName.equals("Clock")) {
	                    final int count = parser.getAttributeCount();
	                    for (int i = 0; i < count; i++) {
	                        final String attr = parser.getAttributeName(i);
	                        final String value = parser.getAttributeValue(i);
	                        if (attr.equals("component")) {
	                            componentName = value;
	                        }else if (attr.equals("prefix")) {
	                            prefix = value;
	                        }
	                    }
	                    if (componentName != null && prefix != null) {
	                    	clockMap.put(componentName, prefix);
	                    }
	                }else {
	                	final int count = parser.getAttributeCount();
	                    for (int i = 0; i < count; i++) {
	                        final String attr = parser.getAttributeName(i);
	                        final String value = parser.getAttributeValue(i);
	                        if (attr.equals("component")) {
	                            componentName = value;
	                        }else if (attr.equals("prefix")) {
	                            prefix = value;
	                        }
	                    }
	                    if (componentName != null && prefix != null) {
	                    	otherMap.put(componentName, prefix);
	                    }
	               }
	            }
	            // Advances on every event type, not only on start tags, so text and end tags pass
	            // through without effect.
	            parser.next();
            }
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Releases the resource parser even when parsing stopped early on an exception.
			if (parser != null) {
				parser.close();
			}
		}
    }
    
    /**
     * Steps forward to the first start tag and checks its name, throwing if the document ends
     * first or the name differs from tag.
     */
    private final static void seekStartTag(final XmlPullParser parser, final String tag) throws IOException,  XmlPullParserException {
        int type;
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
        	continue;
        }
        if (type != XmlPullParser.START_TAG) {
        	throw new XmlPullParserException("No start tag found");
        }
        if (!parser.getName().equals(tag)) {
        	throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() + ", expected " + tag);
        }
    }
    
    /**
     * Builds the same package/class key the XML uses: com.example and com.example.Clock give
     * com.example/com.example.Clock.
     */
    public static boolean isClockApp(String packageName, String className) {
        loadAppFilter();
        String component = packageName + "/" + className;
        return clockMap.containsKey(component);
    }

	/**
	 * Checks phone, SMS, browser, clock, then other, and returns the first match, so a component
	 * listed in several categories gets the prefix of the earliest category in that order; returns
	 * null when no map has it.
	 */
	public static String getPrefix(String packageName, String className) {
		loadAppFilter();
		String component = packageName + "/" + className;
		if (phoneMap.containsKey(component)) {
			return phoneMap.get(component);
		} else if (smsMap.containsKey(component)) {
			return smsMap.get(component);
		} else if (browserMap.containsKey(component)) {
			return browserMap.get(component);
		} else if (clockMap.containsKey(component)) {
			return clockMap.get(component);
		} else if (otherMap.containsKey(component)) {
			return otherMap.get(component);
		}
		return null;
    }

	public static boolean isPhoneApp(String packageName, String className) {
    	loadAppFilter();
    	String component = packageName + "/" + className;
    	return phoneMap.containsKey(component);
    }
	
    public static boolean isSmsApp(String packageName, String className) {
    	loadAppFilter();
    	String component = packageName + "/" + className;
    	return smsMap.containsKey(component);
    }

    public static boolean isBrowserApp(String packageName, String className) {
    	loadAppFilter();
    	String component = packageName + "/" + className;
    	return browserMap.containsKey(component);
    }
}
