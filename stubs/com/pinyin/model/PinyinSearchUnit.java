/*
 * Replacement for the pinyin search library's unit (not served): a label and its pinyin
 * spelling, filled by PinyinUtils.
 */
package com.pinyin.model;

public class PinyinSearchUnit {

    private String source;
    private String pinyin;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
        this.pinyin = null;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
