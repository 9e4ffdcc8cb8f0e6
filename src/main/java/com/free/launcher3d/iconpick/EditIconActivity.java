/*
 * Lets the user replace the icon of the app or widget item passed in the "itemInfo" extra.
 * onCreate finds installed icon pack providers through four launcher theme intents, sorts them by
 * label and shows them twice: as a horizontal strip of candidate icons for the item and as a
 * vertical list of packs. Choosing an icon directly, or choosing a pack and returning from
 * IconPickerActivity with a resource name, produces a reference string. resolveIconDrawable turns
 * that string into a Drawable, and applyIconChoice saves its bitmap as a PNG in the icon theme
 * directory, calls removeAppItems on the workspace and finishes. Every step after onCreate reads
 * the appInfo field set there.
 */
package com.free.launcher3d.iconpick;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.free.launcher3d.Launcher;
import com.free.launcher3d.R;
import com.free.launcher3d.bean.AppInfo;
import com.free.launcher3d.services.IconThemeManager;
import com.free.launcher3d.utils.IconRenderer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EditIconActivity extends AppCompatActivity implements IconAdapter.OnEntrySelectedListener, IconPackAdapter.OnIconPackSelectedListener {

    /**
     * Item being edited, read once in onCreate; the activity finishes at once if the extra is
     * missing.
     */
    private AppInfo appInfo;

    /**
     * Nothing is saved for the reference "-1", a null or non-bitmap drawable, or a recycled
     * bitmap. IconBitmapDrawable is tested first and any other BitmapDrawable takes the second
     * branch, which does the same work. Only types -200 and -202 write a file; other types save
     * nothing but still reach removeAppItems.
     */
    private void applyIconChoice(String info) {
        if (appInfo != null && !"-1".equals(info)) {
            Drawable drawable = resolveIconDrawable(info, appInfo);
            if (drawable != null && drawable instanceof IconBitmapDrawable) {
                Bitmap bitmap = ((IconBitmapDrawable) drawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    if (appInfo.type == -200) {
                        // Type -200 files are named after the package, e.g. package "a.b" gives
                        // "a.b.png"; type -202 takes its file name from
                        // IconRenderer.getWidgetIconFileName.
                        File file = IconThemeManager.getIconFile(appInfo.packageName + ".png");
                        if (file.exists()) {
                            file.delete();
                        }
                        saveIconFile(file, bitmap);
                    } else if (appInfo.type == -202) {
                        File widgetIconFile = IconThemeManager.getIconFile(IconRenderer.getWidgetIconFileName(appInfo));
                        if (widgetIconFile.exists()) {
                            widgetIconFile.delete();
                        }
                        saveIconFile(widgetIconFile, bitmap);
                    }
                    // When no launcher is running the file is still written and only the workspace
                    // update is skipped.
                    if (Launcher.getInstance() != null) {
                        Launcher.getInstance().getWorkspace().removeAppItems(appInfo);
                    }
                }
            } else if (drawable != null && drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    if (appInfo.type == -200) {
                        File file = IconThemeManager.getIconFile(appInfo.packageName + ".png");
                        if (file.exists()) {
                            file.delete();
                        }
                        saveIconFile(file, bitmap);
                    } else if (appInfo.type == -202) {
                        File widgetIconFile = IconThemeManager.getIconFile(IconRenderer.getWidgetIconFileName(appInfo));
                        if (widgetIconFile.exists()) {
                            widgetIconFile.delete();
                        }
                        saveIconFile(widgetIconFile, bitmap);
                    }
                    if (Launcher.getInstance() != null) {
                        Launcher.getInstance().getWorkspace().removeAppItems(appInfo);
                    }
                }
            }
        }
        // Runs on every path, so an unusable choice still closes the editor.
        finish();
    }

    /**
     * Accepts only "iconPacks/<package>" with exactly one slash, e.g. "iconPacks/p" loads pack
     * "p", while "iconPacks/a/b" splits into three parts and gives null.
     */
    private IconPack loadIconPack(String uniqueName) {
        if (uniqueName.startsWith("iconPacks")) {
            String[] st = uniqueName.split("/");
            if (st.length == 2) {
                return IconPackLoader.loadPack(getApplicationContext(), st[1]);
            }
        }
        return null;
    }

    /**
     * Results of the four queries are merged in order; the map is keyed by package name, so a
     * package found by several intents keeps the entry from the last query that found it.
     */
    private Map<String, IconPackEntry> queryIconPacks() {
        PackageManager packageManager = getPackageManager();
        Map<String, EditIconActivity.IconPackEntry> packageList = new HashMap<>();
        List<ResolveInfo> allProviders = new ArrayList<>();
        List<ResolveInfo> novaProviders = packageManager.queryIntentActivities(new Intent("com.novalauncher.THEME"), 0);
        allProviders.addAll(novaProviders);
        List<ResolveInfo> adwProviders = packageManager.queryIntentActivities(new Intent("org.adw.launcher.icons.ACTION_PICK_ICON"), 0);
        allProviders.addAll(adwProviders);
        List<ResolveInfo> atomProviders = packageManager.queryIntentActivities(new Intent("com.dlto.atom.launcher.THEME"), 0);
        allProviders.addAll(atomProviders);
        Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory("com.anddoes.launcher.THEME");
        List<ResolveInfo> aospProviders = packageManager.queryIntentActivities(homeIntent, 0);
        allProviders.addAll(aospProviders);

        Iterator<ResolveInfo> launcherInfoIterator = allProviders.iterator();
        while (launcherInfoIterator.hasNext()) {
            ResolveInfo info = launcherInfoIterator.next();
            // IconPackEntry takes its packageName from this loaded pack, not from the ResolveInfo.
            IconPack iconPack = IconPackLoader.loadPack(this, info.activityInfo.packageName);
            packageList.put(info.activityInfo.packageName, new IconPackEntry(iconPack, info, packageManager));
        }
        return packageList;
    }

    // Icon references are prefixed with "uri", "resourceId", "resource" or "iconPacks"
    public Drawable resolveIconDrawable(String packageAndDrawableResource, AppInfo appInfo) {
        // A null reference gives null; otherwise the prefix chooses how the rest of the string is
        // read.
        if (packageAndDrawableResource == null) {
            return null;
        }
        if (packageAndDrawableResource.startsWith("uri")) {
            // Drops "uri" and the one separator character after it, then reads the drawable from
            // the content resolver; the stream is closed in the finally block and any failure
            // returns null.
            packageAndDrawableResource = packageAndDrawableResource.substring(4);
            Uri uri = Uri.parse(packageAndDrawableResource);
            try {
                InputStream ims = getApplicationContext().getContentResolver().openInputStream(uri);
                Drawable drawable;
                try {
                    drawable = Drawable.createFromStream(ims, packageAndDrawableResource);
                } finally {
                    if (ims != null) {
                        ims.close();
                    }
                }
                return drawable;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        } else if (packageAndDrawableResource.startsWith("resourceId")) {
            try {
                // Drops the 10-character prefix plus its separator, e.g. "resourceId/p/42" becomes
                // "p/42", giving pack "p" and id 42; a bad number, a missing part or a failed load
                // ends in the catch and returns null.
                packageAndDrawableResource = packageAndDrawableResource.substring(11);
                String[] st = packageAndDrawableResource.split("/");
                IconPack iconPack = IconPackLoader.loadPack(getApplicationContext(), st[0]);
                Drawable drawable = iconPack.loadResourceId(Integer.parseInt(st[1]));
                return drawable;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        } else if (packageAndDrawableResource.startsWith("resource")) {
            // Tested after "resourceId" because every "resourceId" reference also starts with
            // "resource"; e.g. "resource/p/ic_x" becomes "p/ic_x", split into pack "p" and
            // drawable name "ic_x".
            try {
                packageAndDrawableResource = packageAndDrawableResource.substring(9);
                String[] st = packageAndDrawableResource.split("/");
                IconPack iconPack = IconPackLoader.loadPack(getApplicationContext(), st[0]);
                Drawable drawable = iconPack.loadResource(st[1]);
                return drawable;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        } else if (appInfo != null && packageAndDrawableResource.startsWith("iconPacks")) {
            // Only reached when appInfo is set; the pack chooses the icon for that app instead of
            // a named resource.
            IconPack iconPack = loadIconPack(packageAndDrawableResource);
            if (iconPack == null) {
                return null;
            } else {
                return iconPack.loadIcon(appInfo);
            }

        } else {
            // An unknown prefix resolves to nothing, which applyIconChoice treats as no choice.
            return null;
        }
    }

    @Override
    public void onResolveEntrySelected(IconPackEntry entry) {
        // Request code 0 is the one onActivityResult matches to read back the picked resource.
        Intent intent = new Intent(this, IconPickerActivity.class);
        intent.putExtra("resolveInfo", entry.resolveInfo);
        intent.putExtra("packageName", entry.packageName);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onIconItemSelected(IconAdapter.IconItem iconItem) {
        // The item's toString() is used as the reference string, so it must carry one of the
        // prefixes resolveIconDrawable accepts.
        applyIconChoice(iconItem.toString());
    }

    /**
     * Replaces any existing file with a PNG; the quality of 100 has no effect for PNG. If the
     * stream cannot be opened the error is printed and nothing is written.
     */
    public void saveIconFile(File fileName, Bitmap bm) {
        if (fileName.exists()) {
            fileName.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileName);
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // out is still null when opening failed, so there is nothing to flush or close.
        if (out == null) {
            return;
        }
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Only the picker's request code 0 is handled here; other codes go to the superclass.
        if (requestCode == 0) {
            // A cancelled pick leaves this activity open with both lists still shown.
            if (resultCode == RESULT_OK) {
                String packageName = result.getStringExtra("packageName");
                String iconResource = result.getStringExtra("resource");
                // Rebuilds a "resource/<package>/<name>" reference that the "resource" branch of
                // resolveIconDrawable splits apart again.
                applyIconChoice("resource" + '/' + packageName + '/' + iconResource);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_icon);

        // Without an item there is nothing to edit, so a missing extra closes the activity at
        // once.
        appInfo = (AppInfo) getIntent().getSerializableExtra("itemInfo");
        if (appInfo == null) {
            finish();
            return;
        }
        // intent and componentName are transient, so they do not survive the trip in the extra.
        if (appInfo.intent == null) {
            appInfo.initIntent();
        }
        ComponentName activityName = appInfo.componentName;

        Map<String, IconPackEntry> entryMap = queryIconPacks();
        final List<IconPackEntry> iconPacks = new ArrayList<>(entryMap.values());
        // Case-insensitive ordering by label, e.g. "alpha" sorts before "Beta"; both lists share
        // this one sorted list.
        Collections.sort(iconPacks, new Comparator<IconPackEntry>() {
            @Override
            public int compare(IconPackEntry o1, IconPackEntry o2) {
                return o1.label.toString().compareToIgnoreCase(o2.label.toString());
            }
        });

        // The per-app strip needs the item's intent and component; without them it and its divider
        // are hidden and only the pack list shows.
        if (appInfo.intent != null && activityName != null) {
            RecyclerView recyclerView = findViewById(R.id.iconRecyclerView);
            IconAdapter iconAdapter = new IconAdapter(this, appInfo, iconPacks);
            iconAdapter.setOnEntrySelectedListener(this);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            recyclerView.setAdapter(iconAdapter);
        } else {
            findViewById(R.id.iconRecyclerView).setVisibility(View.GONE);
            findViewById(R.id.divider).setVisibility(View.GONE);
        }

        RecyclerView recyclerView = findViewById(R.id.iconPackRecyclerView);
        IconPackAdapter iconPackAdapter = new IconPackAdapter(this, iconPacks);
        iconPackAdapter.setOnIconPackSelectedListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(iconPackAdapter);
    }

    /**
     * One row of the pack list: the loaded pack plus the icon and label of the provider activity
     * that advertised it.
     */
    static class IconPackEntry {
        IconPack iconPack;
        Drawable icon;
        CharSequence label;
        String packageName;
        ResolveInfo resolveInfo;

        /**
         * resolveInfo is set only by this constructor, and onResolveEntrySelected passes it to the
         * picker as an extra.
         */
        IconPackEntry(IconPack iconPack, ResolveInfo resolveInfo, PackageManager packageManager) {
            this(iconPack, resolveInfo.loadIcon(packageManager), resolveInfo.loadLabel(packageManager));
            this.resolveInfo = resolveInfo;
        }

        IconPackEntry(IconPack iconPack, Drawable icon, CharSequence label) {
            this.iconPack = iconPack;
            // Reads the name from the pack, so iconPack must be non-null here.
            this.packageName = this.iconPack.getPackName();
            this.icon = icon;
            this.label = label;
        }

        IconPack getIconPack() {
            return iconPack;
        }
    }
}
