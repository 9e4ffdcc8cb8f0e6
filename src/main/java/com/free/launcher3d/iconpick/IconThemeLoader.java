/*
 * Asks PackageManager for activities that answer four theme intents: three by action alone, and
 * one as MAIN with the Apex category. A LinkedHashMap keyed by package name keeps only the first
 * match per package, so a pack that answers several intents appears once, labelled by the first
 * activity found. The list is then sorted by label, ignoring case.
 */
package com.free.launcher3d.iconpick;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the installed icon packs (not download.IconThemeLoader): the apps that answer the Nova,
 * ADW, Atom or Apex theme intents, once each, by label.
 */
public class IconThemeLoader {

    public static ArrayList<IconInfo> load(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> providers = new ArrayList<>();
        // A flags value of 0 asks for no extra match options.
        providers.addAll(packageManager.queryIntentActivities(new Intent("com.novalauncher.THEME"), 0));
        providers.addAll(packageManager.queryIntentActivities(new Intent("org.adw.launcher.icons.ACTION_PICK_ICON"), 0));
        providers.addAll(packageManager.queryIntentActivities(new Intent("com.dlto.atom.launcher.THEME"), 0));
        providers.addAll(packageManager.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory("com.anddoes.launcher.THEME"), 0));

        // The order of the queries above decides which activity's label a package gets.
        Map<String, IconInfo> packs = new LinkedHashMap<>();
        for (ResolveInfo info : providers) {
            String packageName = info.activityInfo.packageName;
            if (!packs.containsKey(packageName)) {
                // loadLabel gives a CharSequence, which is stored as a plain String.
                packs.put(packageName, new IconInfo(info.loadLabel(packageManager).toString(), packageName));
            }
        }
        ArrayList<IconInfo> items = new ArrayList<>(packs.values());
        Collections.sort(items, new Comparator<IconInfo>() {
            @Override
            public int compare(IconInfo o1, IconInfo o2) {
                // Collections.sort is stable, so packs whose labels differ only in case keep the
                // order in which they were found.
                return o1.getLabel().compareToIgnoreCase(o2.getLabel());
            }
        });
        // A new list; it is empty when no installed app answers any of the intents.
        return items;
    }
}
