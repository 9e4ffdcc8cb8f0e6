/*
 * Holds the pinyin search data and current match state for one labelled item in a T9-style search.
 * initT9Data turns the label into pinyin with PinyinUtils, then derives a sort key and a
 * one-letter section heading from it. The static comparator ranks matched items by match position
 * and length. Both constructors call init, which resets the match state. The base getLabel returns
 * an empty string, so initT9Data only does work when a subclass supplies a label.
 */
package com.free.launcher3d.bean;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.pinyin.model.PinyinSearchUnit;
import com.pinyin.util.PinyinUtils;

import java.util.Comparator;

public class CellT9Item {

    /**
     * Created empty by init; initT9Data gives it the label as source and fills its pinyin.
     */
    protected PinyinSearchUnit mLabelPinyinSearchUnit;
    protected String mSortKey;
    protected StringBuffer mMatchKeywords;
    /**
     * init sets this to -1, which stands for no match yet; mMatchLength starts at 0.
     */
    protected int mMatchStartIndex;
    protected int mMatchLength;
    /**
     * Set by initT9Data to one uppercase letter A-Z or to "#"; getSortLetters returns "" while it
     * is still null.
     */
    public String sortLetters;

    /**
     * Orders search results by match start index, then by match length, then by label length
     */
    public static Comparator<CellT9Item> mSearchComparator = new Comparator<CellT9Item>() {
        // Earlier matches sort first, then longer matches, then shorter labels; both gaps are
        // plain int subtractions of small indices and lengths.
        @Override
        public int compare(CellT9Item first, CellT9Item second) {
            int firstStartIndex = first.mMatchStartIndex;
            int secondStartIndex = second.mMatchStartIndex;

            int firstGap = firstStartIndex - secondStartIndex;
            // The operands are reversed so that the longer match gives a negative result and sorts
            // first: A (start 0, length 3) against B (start 0, length 2) gives 2 - 3 = -1, so A
            // comes first.
            int secondGap = second.mMatchLength - first.mMatchLength;

            int result = 0;

            if (firstGap == 0) {
                // if both matches start at the same index
                if (secondGap != 0) {
                    // if their match lengths differ
                    result = secondGap;
                } else {
                    // Last tie-break is the shorter label; with the base getLabel this is always
                    // 0.
                    result = first.getLabel().length() - second.getLabel().length();
                }
            } else {
                result = firstGap;
            }

            return result;
        }
    };

    public CellT9Item() {
        init();
    }
    
    /**
     * The package manager and resolve info are not read; only init runs.
     */
    public CellT9Item(final PackageManager pm, ResolveInfo R) {
        init();
    }

    void init() {
        setLabelPinyinSearchUnit(new PinyinSearchUnit());
        setMatchKeywords(new StringBuffer());
        getMatchKeywords().delete(0, getMatchKeywords().length());
        // -1 marks "no match" until a search sets a real start index.
        setMatchStartIndex(-1);
        setMatchLength(0);
    }

    public void initT9Data(){
        // Returns early with the sort key and sort letters unchanged, which is always the case
        // unless getLabel is overridden.
        if (TextUtils.isEmpty(getLabel())) {
            return;
        }
        getLabelPinyinSearchUnit().setSource(getLabel());
        PinyinUtils.fillPinyin(getLabelPinyinSearchUnit());
        // Uppercasing first means praseSortKey and the letter check below only see uppercase
        // letters.
        String pinyin = PinyinUtils.getPinyinString(getLabelPinyinSearchUnit()).toUpperCase();
        setSortKey(praseSortKey(pinyin));
        if (!TextUtils.isEmpty(pinyin) && pinyin.length() > 0) {
            char[] chars = pinyin.toCharArray();
            String letter = String.valueOf(chars[0]).toUpperCase();

            // Pinyin "ZHANG" yields "Z"; pinyin that starts with a digit or symbol, such as "3D",
            // yields "#".
            if (letter.matches("[A-Z]")) {
                setSortLetters(letter.toUpperCase());
            } else {
                setSortLetters("#");
            }
        } else {
            setSortLetters("#");
        }
    }
    
    public String getSortLetters() {
        return sortLetters == null ? "" : sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
    
    /**
     * Prefixes "#" when the first character is not an ASCII letter, so "3D" becomes "#3D" while
     * "ABC" stays as it is. Null or empty input returns null.
     */
    public static String praseSortKey(String key) {
        if(null != key && key.length() > 0) {
            if(!((key.charAt(0) >= 'a' && key.charAt(0) <= 'z') || (key
                    .charAt(0) >= 'A' && key.charAt(0) <= 'Z'))) {
                key = '#' + key;
            }
            return key;
        }
        return null;
    }

    /**
     * Base label is always empty; subclasses are expected to override this for search and sorting
     * to work.
     */
    public String getLabel() {
        return "";
    }

    public PinyinSearchUnit getLabelPinyinSearchUnit() {
        return mLabelPinyinSearchUnit;
    }

    public String getSortKey() {
        return mSortKey;
    }

    public StringBuffer getMatchKeywords() {
        return mMatchKeywords;
    }

    /**
     * Empties the existing buffer in place, so anyone holding a reference to it sees the change.
     */
    public void clearMatchKeywords() {
        mMatchKeywords.delete(0, mMatchKeywords.length());
    }

    public int getMatchStartIndex() {
        return mMatchStartIndex;
    }

    public int getMatchLength() {
        return mMatchLength;
    }

    public void setLabelPinyinSearchUnit(PinyinSearchUnit mLabelPinyinSearchUnit) {
        this.mLabelPinyinSearchUnit = mLabelPinyinSearchUnit;
    }

    public void setSortKey(String mSortKey) {
        this.mSortKey = mSortKey;
    }

    /**
     * Copies the text into the current buffer, which must already exist; init provides one.
     */
    public void setMatchKeywords(String matchKeywords) {
        mMatchKeywords.delete(0, mMatchKeywords.length());
        mMatchKeywords.append(matchKeywords);
    }

    /**
     * Replaces the buffer reference itself, so the caller's StringBuffer becomes shared with this
     * item.
     */
    public void setMatchKeywords(StringBuffer matchKeywords) {
        this.mMatchKeywords = matchKeywords;
    }

    public void setMatchStartIndex(int mMatchStartIndex) {
        this.mMatchStartIndex = mMatchStartIndex;
    }

    public void setMatchLength(int mMatchLength) {
        this.mMatchLength = mMatchLength;
    }
}
