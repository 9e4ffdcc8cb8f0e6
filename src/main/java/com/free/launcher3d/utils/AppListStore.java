package com.free.launcher3d.utils;

import com.free.launcher3d.Launcher;
import com.free.launcher3d.bean.AppInfo;
import com.free.launcher3d.bean.CellT9Item;
import com.pinyin.util.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The T9 search between the keypad (T9Keypad) and its result grid (AppGridWidget). setQuery
 * fills allApps with the launcher's apps whose label, spelt in pinyin and typed on a phone
 * keypad, contains the digits; a null query gives every app.
 */
public class AppListStore {
    private static final String KEYPAD = "22233344455566677778889999";

    /**
     * The result of the last setQuery, best match first; null before the first query.
     */
    public static List<AppInfo> allApps;

    private static AppListStore instance;

    public static AppListStore getInstance() {
        if (instance == null)
            instance = new AppListStore();
        return instance;
    }

    public void setQuery(String query) {
        List<AppInfo> result = new ArrayList<>();
        List<AppInfo> apps = Launcher.getInstance().getAppList();
        if (apps != null) {
            for (AppInfo app : apps) {
                if (query == null) {
                    result.add(app);
                    continue;
                }
                // For example "Mail" is typed 6245, so the query "24" matches from index 1.
                String pinyin = PinyinUtils.getPinyinString(app.getLabelPinyinSearchUnit());
                int start = toDigits(pinyin).indexOf(query);
                app.clearMatchKeywords();
                if (start >= 0) {
                    app.setMatchStartIndex(start);
                    app.setMatchLength(query.length());
                    app.setMatchKeywords(pinyin.substring(start, start + query.length()));
                    result.add(app);
                } else {
                    app.setMatchStartIndex(-1);
                    app.setMatchLength(0);
                }
            }
            if (query != null)
                Collections.sort(result, CellT9Item.mSearchComparator);
        }
        allApps = result;
    }

    /**
     * Letters become their phone-keypad digit; every other character stays as it is.
     */
    private static String toDigits(String text) {
        StringBuilder digits = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            char l = Character.toLowerCase(c);
            digits.append(l >= 'a' && l <= 'z' ? KEYPAD.charAt(l - 'a') : c);
        }
        return digits.toString();
    }
}
