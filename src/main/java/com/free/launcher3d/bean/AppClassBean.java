package com.free.launcher3d.bean;

/**
 * An installed app's category: the category folder that the package joins.
 */
public class AppClassBean {
    private String packageName;
    private String classType;

    public String getPackageName() {
        return packageName;
    }

    public String getClassType() {
        return classType;
    }
}
