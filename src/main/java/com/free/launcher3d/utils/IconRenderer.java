/*
 * Builds the square launcher icon bitmap for an AppInfo. loadIcon looks for a source in a fixed
 * order: theme image files for certain widget ids, theme images named by an AppFilterConfig prefix
 * or by the package name, the source that formWhereLoadIcon selects (stored bytes, an asset or a
 * file path), and finally the icon the PackageManager reports. Asset, file and PackageManager
 * images go through composeBitmapIcon or composeDrawableIcon. When useIconTheme is on, those
 * methods stack the theme's background, pattern, masked artwork and border. The static theme
 * drawables, colorFilter and scratch rects are shared by all instances. Each instance owns one
 * Canvas and Paint, which release() discards after loadIcon.
 */
package com.free.launcher3d.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;

import com.badlogic.gdx.graphics.Color;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.bean.AppInfo;
import com.free.launcher3d.bubbleseekbar.BubbleSeekBarUtils;
import com.free.launcher3d.effect2.ColorMatrixEffect;
import com.free.launcher3d.effects.DefaultColorMatrixEffect;
import com.free.launcher3d.services.IconThemeManager;
import com.free.launcher3d.services.ThemeManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class IconRenderer {
    /**
     * Theme layers shared by every instance. They are volatile so the unlocked null check in
     * loadIconDrawables sees fields that another thread assigned inside the lock. Each one is
     * sized to the icon square once it is loaded.
     */
    static volatile Drawable iconBackground;
    static volatile Drawable iconPattern;
    static volatile Drawable iconMask;
    static volatile Drawable iconBorder;
    /**
     * One filter object shared by all renderers. Every use locks on it, because setIndex, applyTo
     * and clearFilter change its state between calls.
     */
    static ColorMatrixEffect colorFilter = new DefaultColorMatrixEffect();
    public static boolean isReady = false;
    public static boolean useCustomDrawing = true;
    /**
     * Custom drawing is only enabled when this is greater than zero, so the default -1 keeps both
     * compose methods on their plain drawing path.
     */
    public static int shadowColor = -1;
    public static int shadowRadius = -1;
    public static boolean useIconTheme = false;
    public static boolean applyRoundedCorners = true;
    /**
     * Added to 1 to get the extra scale applied around the icon's centre in the scale* methods.
     * With -0.2 the artwork fills 80% of the square: on a 144 px square it spans 115.2 px, leaving
     * 14.4 px on each side.
     */
    public static float iconScaleOffset = -0.2f;
    public static float iconPaddingX = 0f;
    public static float iconPaddingY = 0f;
    public static boolean drawOutline = true;
    public static boolean drawGlow = true;
    public static boolean useSquareIcons = false;
    public static boolean showBadge = false;
    public static boolean useShadow = false;
    public static boolean usePaletteColor = false;
    public static boolean useTintFilter = false;
    public static Color white = new Color(1, 1, 1, 1);

    /**
     * Scratch rectangles shared by all instances. They are only written inside synchronized
     * (colorFilter), which keeps concurrent palette draws from overwriting each other's bounds.
     */
    static Rect srcRect = new Rect();
    static Rect dstRect = new Rect();
    /**
     * Per-instance drawing state reused by every scale and compose method. Each method points the
     * canvas at its own target bitmap and detaches it with setBitmap(null) afterwards. release()
     * sets both fields to null, so an instance cannot render again after loadIcon.
     */
    private Canvas canvas = new Canvas();
    private Paint paint = new Paint();

    public static void init() {
    }

    /**
     * Returns 72 dp converted to pixels. Every bitmap and every theme-drawable bound in this class
     * uses this value as the side of its square.
     */
    public static float getIconSize() {
        return BubbleSeekBarUtils.dpToPx(72);
    }

    /**
     * Loads the four theme drawables from IconThemeManager once, using double-checked locking.
     * Nothing happens while useIconTheme is off or when no IconThemeManager instance exists, so
     * the fields can stay null. Both compose methods rely on iconMask and iconBorder being set
     * whenever the theme is on.
     */
    public static void loadIconDrawables() {
        IconThemeManager iconThemeManager = ThemeManager.getInstance(IconThemeManager.class);
        if (!useIconTheme)
            return;
        // Fast path: once all four layers are set, no lock is taken. Inside the lock each field is
        // checked on its own, so a field that is already set is never replaced.
        if (!(iconBackground != null && iconPattern != null && iconMask != null && iconBorder != null))
            synchronized (IconRenderer.class) {
                if (iconThemeManager != null) {
                    int iconSize = (int) IconRenderer.getIconSize();
                    if (iconBackground == null) {
                        Drawable background = iconThemeManager.getIconDrawable("icon_background");
                        // Drawable.draw paints within the drawable's bounds, so giving all four
                        // layers the icon square makes them line up with the result bitmap that
                        // the compose methods draw into.
                        background.setBounds(0, 0, iconSize, iconSize);
                        iconBackground = background;
                    }
                    if (iconPattern == null) {
                        Drawable pattern = iconThemeManager.getIconDrawable("icon_pattern");
                        pattern.setBounds(0, 0, iconSize, iconSize);
                        iconPattern = pattern;
                    }
                    if (iconMask == null) {
                        Drawable mask = iconThemeManager.getIconDrawable("icon_mask");
                        mask.setBounds(0, 0, iconSize, iconSize);
                        iconMask = mask;
                    }
                    if (iconBorder == null) {
                        Drawable border = iconThemeManager.getIconDrawable("icon_border");
                        border.setBounds(0, 0, iconSize, iconSize);
                        iconBorder = border;
                    }
                }
            }
    }


    /**
     * The filter clears DITHER_FLAG and sets FILTER_BITMAP_FLAG for every draw on this canvas.
     * Scaled bitmaps are therefore filtered while dithering stays off. Anti-aliasing on the paint
     * smooths the edges of drawn shapes.
     */
    public IconRenderer() {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
        paint.setAntiAlias(true);
    }


    /**
     * Maps a widgetId to the theme image file name for that widget, or returns null for any id not
     * listed. For 10018–10020 the result is the package-style name. loadIcon first tries
     * phone.png, sms.png or browser.png for those ids, and it also handles 10013, which this
     * mapping does not list.
     */
    public static String getWidgetIconFileName(AppInfo appInfo) {
        String iconFileName;
        switch (appInfo.widgetId) {
            case 10012:
                iconFileName = "fake_launcher_setting.png";
                break;
            case 10003:
                iconFileName = "fakeapp_theme.png";
                break;
            case 10001:
                iconFileName = "fake_icon_weather_widget.png";
                break;
            case 10004:
                iconFileName = "fake_icon_recent_install.png";
                break;
            case 10014:
                iconFileName = "fake_icon_new_files.png";
                break;
            case 10005:
                iconFileName = "fake_icon_recent_open.png";
                break;
            case 10015:
                iconFileName = "fake_feedback.png";
                break;
            case 10017:
                iconFileName = "drawer.png";
                break;
            case 10018:
                iconFileName = "com.phone.android.png";//这里直接使用包名
                break;
            case 10019:
                iconFileName = "com.SMS.android.png";//这里直接使用包名
                break;
            case 10020:
                iconFileName = "com.browser.android.png";//这里直接使用包名
                break;
            default:
                iconFileName = null;
                break;
        }
        return iconFileName;
    }

    public Bitmap loadIcon(Context context, AppInfo info) {
        try {
            // The theme layers are needed later by composeDrawableIcon and composeBitmapIcon, so
            // they are loaded before any source is tried.
            loadIconDrawables();
            Bitmap b;
            boolean widget = info.type == -202;
            // Only entries of type -202 whose widgetId is not 10001 look for a theme image file
            // here. If no file matches, b stays null and the lookup continues with the
            // package-based theme files below.
            if (widget && info.widgetId != 10001) {
                IconThemeManager iconThemeManager = ThemeManager.getInstance(IconThemeManager.class);
                if (iconThemeManager != null) {
                    b = null;
                    switch (info.widgetId) {
                        case 10012:
                            File settingsfile = IconThemeManager.getIconFile("fake_launcher_setting.png");
                            if (settingsfile != null && settingsfile.exists()) {
                                b = BitmapFactory.decodeFile(settingsfile.getAbsolutePath());
                            }
                            break;

                        case 10003:
                            File themeFile = IconThemeManager.getIconFile("fakeapp_theme.png");
                            if (themeFile != null && themeFile.exists()) {
                                b = BitmapFactory.decodeFile(themeFile.getAbsolutePath());
                            }
                            break;

                        case 10001:
                            File weatherFile = IconThemeManager.getIconFile("fake_icon_weather_widget.png");
                            if (weatherFile != null && weatherFile.exists()) {
                                b = BitmapFactory.decodeFile(weatherFile.getAbsolutePath());
                            }
                            break;
                            
                        case 10013:
                            File systemFile = IconThemeManager.getIconFile("fake_system_widget.png");
                            if (systemFile != null && systemFile.exists()) {
                                b = BitmapFactory.decodeFile(systemFile.getAbsolutePath());
                            }
                            break;

                        case 10004:
                            File recentinstallfile = IconThemeManager.getIconFile("fake_icon_recent_install.png");
                            if (recentinstallfile != null && recentinstallfile.exists()) {
                                b = BitmapFactory.decodeFile(recentinstallfile.getAbsolutePath());
                            }
                            break;

                        case 10014:
                            File newfilesfile = IconThemeManager.getIconFile("fake_icon_new_files.png");
                            if (newfilesfile != null && newfilesfile.exists()) {
                                b = BitmapFactory.decodeFile(newfilesfile.getAbsolutePath());
                            }
                            break;

                        case 10005:
                            File recentOpenfile = IconThemeManager.getIconFile("fake_icon_recent_open.png");
                            if (recentOpenfile != null && recentOpenfile.exists()) {
                                b = BitmapFactory.decodeFile(recentOpenfile.getAbsolutePath());
                            }
                            break;

                        case 10015:
                            File feedbackfile = IconThemeManager.getIconFile("fake_feedback.png");
                            if (feedbackfile != null && feedbackfile.exists()) {
                                b = BitmapFactory.decodeFile(feedbackfile.getAbsolutePath());
                            }
                            break;
                        case 10017:
                            File drawerFile = IconThemeManager.getIconFile("drawer.png");
                            if (drawerFile != null && drawerFile.exists()) {
                                b = BitmapFactory.decodeFile(drawerFile.getAbsolutePath());
                            }
                            break;
                        case 10018:
                            // The short name is tried first. The package-style name is used only
                            // when the first file is missing, and the same two-step order repeats
                            // for the SMS and browser ids.
                            File callFile = IconThemeManager.getIconFile("phone.png");
                            if (callFile != null && callFile.exists()) {
                                b = BitmapFactory.decodeFile(callFile.getAbsolutePath());
                            } else {
                                File callFile1 = IconThemeManager.getIconFile("com.phone.android.png");
                                if (callFile1 != null && callFile1.exists()) {
                                    b = BitmapFactory.decodeFile(callFile1.getAbsolutePath());
                                }
                            }
                            break;
                        case 10019:
                            File smsFile = IconThemeManager.getIconFile("sms.png");
                            if (smsFile != null && smsFile.exists()) {
                                b = BitmapFactory.decodeFile(smsFile.getAbsolutePath());
                            } else {
                                File smsFile1 = IconThemeManager.getIconFile("com.SMS.android.png");
                                if (smsFile1 != null && smsFile1.exists()) {
                                    b = BitmapFactory.decodeFile(smsFile1.getAbsolutePath());
                                }
                            }
                            break;
                        case 10020:
                            File browserFile = IconThemeManager.getIconFile("browser.png");
                            if (browserFile != null && browserFile.exists()) {
                                b = BitmapFactory.decodeFile(browserFile.getAbsolutePath());
                            } else {
                                File browserFile1 = IconThemeManager.getIconFile("com.browser.android.png");
                                if (browserFile1 != null && browserFile1.exists()) {
                                    b = BitmapFactory.decodeFile(browserFile1.getAbsolutePath());
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // A decoded theme widget image is returned as-is, without going through
                    // composeBitmapIcon.
                    if (b != null)
                        return b;
                }
            }
            // The theme lookup by package needs both names. When either is null, control goes
            // straight to the formWhereLoadIcon sources.
            if (!(info.packageName != null && info.className != null)) {
            } else {
                IconThemeManager iconThemeManager = ThemeManager.getInstance(IconThemeManager.class);
                if (iconThemeManager != null) {
                    // A name from AppFilterConfig takes priority over the plain packageName +
                    // ".png" file. If that named file is missing, the package-named file is tried
                    // next. Theme files found here are returned without composing.
                    String name = AppFilterConfig.getPrefix(info.packageName, info.className);
                    if (name != null) {
                        File iconFile = IconThemeManager.getIconFile(name);
                        if (iconFile != null && iconFile.exists())
                            return BitmapFactory.decodeFile(iconFile.getAbsolutePath());
                    }
                    File iconFile = IconThemeManager.getIconFile(info.packageName + ".png");
                    if (iconFile != null && iconFile.exists())
                        return BitmapFactory.decodeFile(iconFile.getAbsolutePath());
                }
            }
            // formWhereLoadIcon selects a stored source: 2 for the bytes in mBLOB, 0 for an asset
            // named by customIconName, and 1 for a file path in customIconName. The value -1, and
            // any other value not handled below, falls through to the PackageManager icon.
            if (info.formWhereLoadIcon == -1) {

            } else {
                if (info.formWhereLoadIcon == 2) {
                    if (!(info == null || info.mBLOB == null)) {
                        // The stored bytes are returned directly when they decode. If decoding
                        // fails, control falls through to the PackageManager icon.
                        b = BitmapFactory.decodeByteArray(info.mBLOB, 0, info.mBLOB.length);
                        if (!(b == null || b.isRecycled()))
                            return b;
                    }
                } else if (info.formWhereLoadIcon == 0) {
                    // A missing asset makes loadAssetBitmap return null, and then control also
                    // falls through to the PackageManager icon.
                    b = loadAssetBitmap(info.customIconName);
                    if (!(b == null || b.isRecycled()))
                        return this.composeBitmapIcon(b);
                } else if (info.formWhereLoadIcon == 1) {
                    // Unlike the asset case, a file that fails to decode returns null here instead
                    // of falling back to the PackageManager icon.
                    b = BitmapFactory.decodeFile(info.customIconName);
                    return !(b == null || b.isRecycled()) ? this.composeBitmapIcon(b) : null;
                }
            }
            // getPackageInfo throws NameNotFoundException for a package that is not installed. The
            // catch below turns that, like any other exception, into a null result.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(info.packageName, 0);
            if (packageInfo == null || packageInfo.applicationInfo == null) {
                return null;
            } else {
                return composeDrawableIcon(packageInfo.applicationInfo.loadIcon(context.getPackageManager()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every exit, including early returns and exceptions. It leaves canvas and
            // paint null, so each IconRenderer renders a single icon.
            release();
        }
    }

    /**
     * Fits the bitmap into the icon square while keeping its aspect ratio, centres it, and then
     * shrinks it by 1 + iconScaleOffset around the centre. The input bitmap is recycled, so the
     * caller must not use it afterwards.
     */
    public Bitmap scaleBitmapToIcon(Bitmap bitmapOrg) {
        int newWidth = (int) IconRenderer.getIconSize();
        int newHeight = (int) IconRenderer.getIconSize();

        int bitmapWidth = bitmapOrg.getWidth();
        int bitmapHeight = bitmapOrg.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        {
            Canvas canvas = this.canvas;
            //计算出等比例的缩放倍数值
            float scale = Math.min(newWidth / (float) bitmapWidth, newHeight / (float) bitmapHeight);
            // With a 144 px square and a 200x100 source: scale = min(0.72, 1.44) = 0.72, the
            // scaled size is 144x72, px = 0 and py = round(72 * 0.5) = 36. The translate below
            // comes before scale, so these offsets are in output pixels.
            int px = Math.round((newWidth - (int) (bitmapWidth * scale)) * 0.5f);
            int py = Math.round((newHeight - (int) (bitmapHeight * scale)) * 0.5f);

            canvas.setBitmap(bitmap);
            canvas.save();
            float s = iconScaleOffset + 1;
            // The outer scale is saved first so it wraps the fit transform. With s = 0.8 on a 144
            // px square, the fitted artwork ends up at 80% of its size, centred on (72, 72).
            canvas.scale(s, s, newWidth / 2, newHeight / 2);
            canvas.save();
            canvas.translate(px, py);
            canvas.scale(scale, scale);
            canvas.drawBitmap(bitmapOrg, 0, 0, paint);
            canvas.restore();
            canvas.restore();
            canvas.setBitmap(null);
            // The source is recycled only after the canvas is detached. This is the point where
            // the caller's bitmap stops being usable.
            bitmapOrg.recycle();
        }
        // When applyRoundedCorners is set, the result goes through TintUtils.tintBitmap. Otherwise
        // the plain scaled bitmap is returned.
        return applyRoundedCorners ? TintUtils.tintBitmap(bitmap) : bitmap;
    }

    /**
     * Renders a drawable into an icon-sized square, fitted and centred like scaleBitmapToIcon but
     * without the iconScaleOffset shrink and without tinting. It expects positive intrinsic sizes:
     * a drawable that reports -1 would give a negative scale.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        int width = (int) IconRenderer.getIconSize();
        int height = (int) IconRenderer.getIconSize();
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        // Bounds are set to the drawable's own size, and the canvas scale then maps that size into
        // the square. A 48x48 drawable on a 144 px square gets scale 3 and offsets 0.
        drawable.setBounds(0, 0, drawableWidth, drawableHeight);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = this.canvas;

        float scale = Math.min(width / (float) drawableWidth, height / (float) drawableHeight);

        int px = Math.round((width - (int) (drawableWidth * scale)) * 0.5f);
        int py = Math.round((height - (int) (drawableHeight * scale)) * 0.5f);
        canvas.setBitmap(bitmap);
        canvas.save();
        // Scaling by 1 changes nothing. It keeps the same save/restore pairing as the other scale
        // methods.
        canvas.scale(1, 1, width / 2, height / 2);
        canvas.save();
        canvas.translate(px, py);
        canvas.scale(scale, scale);
        drawable.draw(canvas);
        canvas.restore();
        canvas.restore();
        canvas.setBitmap(null);
        return bitmap;
    }

    /**
     * Drawable version of scaleBitmapToIcon, used when the icon theme is on. It fits, centres,
     * shrinks by 1 + iconScaleOffset and optionally tints. The drawable is left untouched apart
     * from its bounds.
     */
    public Bitmap scaleDrawableToIcon(Drawable drawable) {
        int width = (int) IconRenderer.getIconSize();
        int height = (int) IconRenderer.getIconSize();
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, drawableWidth, drawableHeight);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        {
            Canvas canvas = this.canvas;
            //计算出等比例的缩放倍数值
            float scale = Math.min(width / (float) drawableWidth, height / (float) drawableHeight);
            int px = Math.round((width - (int) (drawableWidth * scale)) * 0.5f);
            int py = Math.round((height - (int) (drawableHeight * scale)) * 0.5f);
            canvas.setBitmap(bitmap);
            canvas.save();
            float s = iconScaleOffset + 1;
            canvas.scale(s, s, width / 2, height / 2);
            canvas.save();
            canvas.translate(px, py);
            canvas.scale(scale, scale);
            drawable.draw(canvas);
            canvas.restore();
            canvas.restore();
            canvas.setBitmap(null);
        }
        return applyRoundedCorners ? TintUtils.tintBitmap(bitmap) : bitmap;
    }


    /**
     * Decodes a bitmap from the application's assets. A missing asset or an IOException is printed
     * and null is returned. loadIcon treats null as "fall back to the PackageManager icon".
     */
    Bitmap loadAssetBitmap(String name) {
        Resources resources = Launcher.getInstance().getApplication().getResources();
        AssetManager assetManager = resources.getAssets();
        InputStream bitmapIs = null;
        Bitmap bitmap = null;
        try {
            bitmapIs = assetManager.open(name);
            bitmap = BitmapFactory.decodeStream(bitmapIs);
            bitmapIs.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Detaches and drops this instance's Canvas and Paint. Any scale or compose call made on the
     * instance after this fails, because those methods use both fields.
     */
    public void release() {
        canvas.setBitmap(null);
        canvas = null;
        paint = null;
    }

    /**
     * 绘制带底壳的App图标
     */
    public Bitmap composeDrawableIcon(Drawable drawable) {
        // With the theme on, the artwork is shrunk by iconScaleOffset so the background and border
        // stay visible around it. Without the theme it fills the square.
        Bitmap bitmap = useIconTheme ? scaleDrawableToIcon(drawable) : drawableToBitmap(drawable);

        Canvas canvas = this.canvas;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int outWidth = (int) IconRenderer.getIconSize();
        int outHeight = (int) IconRenderer.getIconSize();
        Bitmap result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(result);
        canvas.save();

        // Custom drawing needs both the flag and a positive shadowColor.
        boolean customDrawing = useCustomDrawing && shadowColor > 0;


        if (useIconTheme) {

            if (iconBackground != null) {
                // With palette colouring, the background is redrawn through colorFilter indexed by
                // the artwork's dominant colour. White is the fallback when Palette finds no
                // dominant swatch.
                if (usePaletteColor) {
                    Palette palette = Palette.from(bitmap).generate();
                    if (palette != null) {
                        // The lock covers setIndex, applyTo, the draw and clearFilter. Another
                        // thread therefore cannot change the shared filter or srcRect/dstRect
                        // between applying the filter and drawing with it.
                        synchronized (colorFilter) {

                            int swatch = palette.getDominantColor(android.graphics.Color.parseColor("#ffffff"));
                            colorFilter.setIndex(swatch);

                            colorFilter.applyTo(paint);

                            // This path requires the theme background to be a BitmapDrawable. Any
                            // other type throws ClassCastException, which loadIcon catches,
                            // returning null.
                            Bitmap bitmap1 = ((BitmapDrawable) iconBackground).getBitmap();

                            srcRect.set(0, 0, bitmap1.getWidth(), bitmap1.getHeight());
                            dstRect.set(0, 0, (int) IconRenderer.getIconSize(), (int) IconRenderer.getIconSize());
                            // The background bitmap is stretched over the whole icon square
                            // whatever its own size, matching the bounds the plain draw calls use.
                            canvas.drawBitmap(bitmap1, srcRect, dstRect, paint);
                            colorFilter.clearFilter(paint);
                        }
                    } else {
                        iconBackground.draw(canvas);
                    }
                } else {
                    iconBackground.draw(canvas);
                }
            }

            // The pattern is drawn over the background and under the masked artwork.
            if (iconPattern != null) {
                iconPattern.draw(canvas);
            }


            // An offscreen layer is used so the SRC_IN draw below only combines the artwork with
            // the mask. Without the layer it would also keep pixels where the background and
            // pattern already are.
            int sc = canvas.saveLayer(0f, 0f, outWidth, outHeight, null, Canvas.MATRIX_SAVE_FLAG |
                    Canvas.CLIP_SAVE_FLAG |
                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                    Canvas.CLIP_TO_LAYER_SAVE_FLAG);

            // The mask's alpha in the layer decides which artwork pixels survive.
            iconMask.draw(canvas);


            if (customDrawing) {
                synchronized (colorFilter) {
                    colorFilter.setIndex(shadowColor);
                    colorFilter.applyTo(paint);
                    // SRC_IN keeps the artwork only where the mask has coverage and takes the
                    // artwork's colour there. The bitmap is already icon-sized, so it is drawn at
                    // 0,0.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                    canvas.drawBitmap(bitmap, 0, 0, paint);
                    // Restoring the layer blends the masked artwork onto the background and
                    // pattern. The transfer mode is then reset so the border is drawn normally on
                    // top.
                    canvas.restoreToCount(sc);
                    paint.setXfermode(null);
                    iconBorder.draw(canvas);


                    // The filter is cleared before the lock is released, so this paint is never
                    // left holding the shared filter's state.
                    colorFilter.clearFilter(paint);
                }
            } else {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, 0, 0, paint);
                canvas.restoreToCount(sc);
                paint.setXfermode(null);
                iconBorder.draw(canvas);
            }


        } else {

            // Fits the bitmap into the output square. Here the bitmap is already icon-sized, so
            // screenScale is 1 and px and py are 0.
            float screenScale = Math.min(outWidth / (float) width, outHeight / (float) height);
            float px = Math.round((outWidth - width * screenScale) * 0.5f);

            float py = Math.round((outHeight - height * screenScale) * 0.5f);

            canvas.save();
            canvas.translate(px, py);
            canvas.scale(screenScale, screenScale);

            if (customDrawing) {
                synchronized (colorFilter) {
                    colorFilter.setIndex(shadowColor);
                    colorFilter.applyTo(paint);
                    canvas.drawBitmap(bitmap, 0, 0, paint);
                    colorFilter.clearFilter(paint);
                }
            } else {

                canvas.drawBitmap(bitmap, 0, 0, paint);
            }
            canvas.restore();


        }


        canvas.restore();
        canvas.setBitmap(null);
        // The intermediate bitmap made above is always recycled. Only result leaves this method.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * 绘制带底壳的Bitmap
     */
    public Bitmap composeBitmapIcon(Bitmap _bitmap) {
        // Same layering as composeDrawableIcon, but for a bitmap. With the theme on,
        // scaleBitmapToIcon recycles _bitmap and gives an icon-sized copy. With the theme off,
        // _bitmap itself is drawn and then recycled at the end, so in both cases the caller loses
        // _bitmap.
        Bitmap bitmap = useIconTheme ? scaleBitmapToIcon(_bitmap) : _bitmap;

        Canvas canvas = this.canvas;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int outWidth = (int) IconRenderer.getIconSize();
        int outHeight = (int) IconRenderer.getIconSize();
        Bitmap result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(result);
        canvas.save();
        boolean customDrawing = useCustomDrawing && shadowColor > 0;

        if (useIconTheme) {
            if (iconBackground != null) {
                if (usePaletteColor) {
                    // The palette is computed from the scaled, possibly tinted copy, not from the
                    // caller's original bitmap.
                    Palette palette = Palette.from(bitmap).generate();
                    if (palette != null) {
                        synchronized (colorFilter) {
                            int swatch = palette.getDominantColor(android.graphics.Color.parseColor("#ffffff"));
                            colorFilter.setIndex(swatch);

                            colorFilter.applyTo(paint);
                            Bitmap bitmap1 = ((BitmapDrawable) iconBackground).getBitmap();
                            srcRect.set(0, 0, bitmap1.getWidth(), bitmap1.getHeight());
                            dstRect.set(0, 0, (int) IconRenderer.getIconSize(), (int) IconRenderer.getIconSize());
                            canvas.drawBitmap(bitmap1, srcRect, dstRect, paint);
                            colorFilter.clearFilter(paint);
                        }
                    } else {
                        iconBackground.draw(canvas);
                    }
                } else {
                    iconBackground.draw(canvas);
                }
            }

            if (iconPattern != null) {
                iconPattern.draw(canvas);
            }
            // As in composeDrawableIcon, the layer keeps the SRC_IN blend limited to the mask and
            // artwork. Restoring it puts the masked artwork over the background before the border
            // is drawn.
            int sc = canvas.saveLayer(0f, 0f, outWidth, outHeight, null, Canvas.MATRIX_SAVE_FLAG |
                    Canvas.CLIP_SAVE_FLAG |
                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                    Canvas.CLIP_TO_LAYER_SAVE_FLAG);

            iconMask.draw(canvas);


            if (customDrawing) {
                synchronized (colorFilter) {
                    colorFilter.setIndex(shadowColor);
                    colorFilter.applyTo(paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(bitmap, 0, 0, paint);
                    canvas.restoreToCount(sc);
                    paint.setXfermode(null);
                    iconBorder.draw(canvas);


                    colorFilter.clearFilter(paint);
                }
            } else {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, 0, 0, paint);
                canvas.restoreToCount(sc);
                paint.setXfermode(null);
                iconBorder.draw(canvas);
            }

        } else {


            // The raw bitmap can have any size here. A 96x48 bitmap in a 144 px square gives
            // screenScale min(1.5, 3.0) = 1.5 and is drawn 144x72, with px = 0 and py = round(72 *
            // 0.5) = 36.
            float screenScale = Math.min(outWidth / (float) width, outHeight / (float) height);
            float px = Math.round((outWidth - width * screenScale) * 0.5f);
            float py = Math.round((outHeight - height * screenScale) * 0.5f);

            canvas.save();
            canvas.translate(px, py);
            canvas.scale(screenScale, screenScale);
            if (customDrawing) {
                synchronized (colorFilter) {
                    colorFilter.setIndex(shadowColor);
                    colorFilter.applyTo(paint);
                    canvas.drawBitmap(bitmap, 0, 0, paint);
                    colorFilter.clearFilter(paint);
                }
            } else {
                canvas.drawBitmap(bitmap, 0, 0, paint);
            }
            canvas.restore();

        }
        canvas.restore();
        canvas.setBitmap(null);
        // With the theme off, bitmap is the caller's _bitmap, so this recycles the argument. With
        // the theme on, it recycles the copy from scaleBitmapToIcon.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return result;
    }
}
