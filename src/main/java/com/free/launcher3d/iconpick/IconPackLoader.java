package com.free.launcher3d.iconpick;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Reads an installed icon pack's appfilter (res/xml/appfilter.xml, else assets/appfilter.xml):
 * item (component, drawable), calendar (component, prefix), iconback, iconupon, iconmask (img1)
 * and scale (factor).
 */
public class IconPackLoader {

    /** Packs already read, by package name. */
    private static final Map<String, IconPack> packs = new HashMap<>();

    /**
     * The pack of that package, read once and then kept. Null when the package is not installed.
     */
    public static IconPack loadPack(Context context, String packageName) {
        synchronized (packs) {
            IconPack pack = packs.get(packageName);
            if (pack == null) {
                pack = load(context, packageName);
                if (pack != null) {
                    packs.put(packageName, pack);
                }
            }
            return pack;
        }
    }

    /**
     * Reads the pack of that package afresh. A pack without an appfilter has no app icons. Null
     * when the package is not installed.
     */
    public static IconPack load(Context context, String packageName) {
        Context appContext = context.getApplicationContext();
        Resources res;
        try {
            res = appContext.getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        Map<String, String> icons = new HashMap<>();
        Map<String, String> calendars = new HashMap<>();
        String iconBack = null;
        String iconUpon = null;
        String iconMask = null;
        float scale = 1f;

        XmlPullParser parser = openXml(res, packageName, "appfilter");
        try {
            if (parser != null) {
                int type;
                while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                    if (type != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String tag = parser.getName();
                    if ("item".equals(tag)) {
                        String component = componentOf(parser.getAttributeValue(null, "component"));
                        String drawable = parser.getAttributeValue(null, "drawable");
                        if (component != null && drawable != null) {
                            icons.put(component, drawable);
                        }
                    } else if ("calendar".equals(tag)) {
                        String component = componentOf(parser.getAttributeValue(null, "component"));
                        String prefix = parser.getAttributeValue(null, "prefix");
                        if (component != null && prefix != null) {
                            calendars.put(component, prefix);
                        }
                    } else if ("iconback".equals(tag)) {
                        iconBack = parser.getAttributeValue(null, "img1");
                    } else if ("iconupon".equals(tag)) {
                        iconUpon = parser.getAttributeValue(null, "img1");
                    } else if ("iconmask".equals(tag)) {
                        iconMask = parser.getAttributeValue(null, "img1");
                    } else if ("scale".equals(tag)) {
                        String factor = parser.getAttributeValue(null, "factor");
                        if (factor != null) {
                            scale = Float.parseFloat(factor);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (parser instanceof XmlResourceParser) {
                ((XmlResourceParser) parser).close();
            }
        }
        return new IconPack(icons, appContext, packageName, iconBack, iconUpon, iconMask, scale, calendars);
    }

    /**
     * A pack's XML file of that name: res/xml/<name>.xml, else assets/<name>.xml, read whole.
     * Null when the pack has neither. A resource parser is closed by the caller.
     */
    static XmlPullParser openXml(Resources res, String packageName, String name) {
        int id = res.getIdentifier(name, "xml", packageName);
        if (id != 0) {
            return res.getXml(id);
        }
        try (InputStream in = res.getAssets().open(name + ".xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
            return parser;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * "ComponentInfo{pkg/cls}" to "pkg/cls"; null for anything else.
     */
    private static String componentOf(String value) {
        if (value == null) {
            return null;
        }
        int start = value.indexOf('{');
        int end = value.indexOf('}');
        if (start < 0 || end <= start + 1) {
            return null;
        }
        return value.substring(start + 1, end);
    }
}
