package com.free.launcher3d.iconpick;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.free.launcher3d.bean.AppInfo;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * An icon pack: another installed app (ADW/Nova format) whose resources hold the icons. Its
 * appfilter maps app components to drawable names and may give a background, overlay and mask
 * (with a scale) for apps it has no icon of; its drawable.xml lists the icons by category. The
 * drawables are read from the pack's own Resources.
 */
public class IconPack {
    /** "package/class" component to drawable name. */
    private final Map<String, String> icons;
    protected final Context context;
    private final String packageName;
    private final String iconBack;
    private final String iconUpon;
    private final String iconMask;
    private final float scale;
    /** "package/class" component to the prefix of its day-of-month drawables (prefix + 1..31). */
    private final Map<String, String> calendars;

    public IconPack(Map<String, String> icons, Context context, String packageName, String iconBack, String iconUpon,
                    String iconMask, float scale, Map<String, String> calendars) {
        this.icons = icons;
        this.context = context;
        this.packageName = packageName;
        this.iconBack = iconBack;
        this.iconUpon = iconUpon;
        this.iconMask = iconMask;
        this.scale = scale;
        this.calendars = calendars;
    }

    public String getPackName() {
        return packageName;
    }

    private Resources getResources() throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getResourcesForApplication(packageName);
    }

    /**
     * The pack's drawable by name, or null when the pack has none of that name.
     */
    public Drawable loadResource(String name) {
        try {
            int id = getResources().getIdentifier(name, "drawable", packageName);
            if (id == 0) {
                return null;
            }
            return loadResourceId(id);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The pack's drawable by resource id, or null when it cannot be read.
     */
    public Drawable loadResourceId(int id) {
        try {
            return getResources().getDrawable(id);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap loadBitmap(String name) throws PackageManager.NameNotFoundException {
        if (name == null) {
            return null;
        }
        Resources res = getResources();
        int id = res.getIdentifier(name, "drawable", packageName);
        return id == 0 ? null : BitmapFactory.decodeResource(res, id);
    }

    private static String lookup(Map<String, String> map, ComponentName componentName) {
        if (map == null) {
            return null;
        }
        String name = map.get(componentName.flattenToString());
        return name != null ? name : map.get(componentName.flattenToShortString());
    }

    /**
     * This pack's icon for the app: its own drawable (today's one for a calendar app), else the
     * app's icon drawn on the pack's background, cut by its mask and covered by its overlay. Null
     * when the pack has neither for this app.
     */
    public Drawable loadIcon(AppInfo appInfo) {
        ComponentName componentName = appInfo.componentName;
        if (componentName == null) {
            return null;
        }
        String calendarPrefix = lookup(calendars, componentName);
        String drawableName = calendarPrefix != null
                ? calendarPrefix + Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
                : lookup(icons, componentName);
        if (drawableName != null) {
            Drawable drawable = loadResource(drawableName);
            if (drawable != null) {
                return drawable;
            }
        }
        if (iconBack == null && iconUpon == null && iconMask == null) {
            return null;
        }
        try {
            Drawable appIcon = context.getPackageManager().getActivityIcon(componentName);
            Bitmap back = loadBitmap(iconBack);
            Bitmap upon = loadBitmap(iconUpon);
            Bitmap mask = loadBitmap(iconMask);
            Bitmap size = back != null ? back : mask != null ? mask : upon;
            int w = size != null ? size.getWidth() : appIcon.getIntrinsicWidth();
            int h = size != null ? size.getHeight() : appIcon.getIntrinsicHeight();
            if (w <= 0 || h <= 0) {
                return null;
            }
            Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Rect full = new Rect(0, 0, w, h);
            int iw = (int) (w * scale);
            int ih = (int) (h * scale);
            appIcon.setBounds((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
            appIcon.draw(canvas);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            if (mask != null) {
                // The mask's opaque parts cut the app's icon away.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                canvas.drawBitmap(mask, null, full, paint);
            }
            if (back != null) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
                canvas.drawBitmap(back, null, full, paint);
            }
            if (upon != null) {
                paint.setXfermode(null);
                canvas.drawBitmap(upon, null, full, paint);
            }
            return new IconBitmapDrawable(result);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The pack's icons by category, from its drawable.xml (res/xml or assets). A pack without one
     * gives a single category of every icon its appfilter names.
     */
    public List<IconCategory> getCategories() {
        List<IconCategory> categories = new ArrayList<>();
        XmlPullParser parser = null;
        try {
            parser = IconPackLoader.openXml(getResources(), packageName, "drawable");
            if (parser != null) {
                IconCategory category = null;
                int type;
                while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                    if (type != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if ("category".equals(parser.getName())) {
                        category = new IconCategory(parser.getAttributeValue(null, "title"));
                        categories.add(category);
                    } else if ("item".equals(parser.getName())) {
                        String drawable = parser.getAttributeValue(null, "drawable");
                        if (drawable == null) {
                            continue;
                        }
                        if (category == null) {
                            category = new IconCategory("");
                            categories.add(category);
                        }
                        category.icons.add(new IconItem(drawable));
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
        // Categories that drawable.xml left empty are not shown.
        for (int i = categories.size() - 1; i >= 0; i--) {
            if (categories.get(i).icons.isEmpty()) {
                categories.remove(i);
            }
        }
        if (categories.isEmpty() && icons != null && !icons.isEmpty()) {
            IconCategory all = new IconCategory("");
            for (String drawable : new TreeSet<>(icons.values())) {
                all.icons.add(new IconItem(drawable));
            }
            categories.add(all);
        }
        return categories;
    }

    /**
     * A titled group of the pack's icons.
     */
    public static class IconCategory {
        final String title;
        final List<IconItem> icons = new ArrayList<>();

        IconCategory(String title) {
            this.title = title == null ? "" : title;
        }
    }

    /**
     * One drawable of this pack, by name.
     */
    public class IconItem {
        public final String resource;

        IconItem(String resource) {
            this.resource = resource;
        }

        public String getPackageName() {
            return packageName;
        }

        Drawable loadDrawable() {
            return loadResource(resource);
        }
    }
}
