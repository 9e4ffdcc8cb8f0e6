/*
 * Replacement for the pinyin search library's utilities (not served): spells a label in pinyin
 * through pinyin4j, each Chinese character as its first reading without tone, every other
 * character as it is.
 */
package com.pinyin.util;

import com.pinyin.model.PinyinSearchUnit;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static void fillPinyin(PinyinSearchUnit unit) {
        String source = unit.getSource();
        if (source == null) {
            unit.setPinyin(null);
            return;
        }
        StringBuilder pinyin = new StringBuilder();
        for (char c : source.toCharArray()) {
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                throw new IllegalStateException(e);
            }
            pinyin.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c));
        }
        unit.setPinyin(pinyin.toString());
    }

    public static String getPinyinString(PinyinSearchUnit unit) {
        return unit.getPinyin() == null ? "" : unit.getPinyin();
    }
}
