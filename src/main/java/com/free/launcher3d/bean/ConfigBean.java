package com.free.launcher3d.bean;

/**
 * A store list's config file: the list files' name prefix, how many pages there are and the
 * list version.
 */
public class ConfigBean {
    private String prefix;
    private int page;
    private int version;

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
