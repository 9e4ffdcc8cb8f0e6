package com.free.launcher3d.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * An app the user has hidden from the drawer and the home screen.
 */
@Table(name = "HideBean")
public class HideBean {

    @Column(name = "id", isId = true)
    public int id;

    @Column(name = "appName")
    public String appName;

    @Column(name = "packageName")
    public String packageName;

    @Column(name = "className")
    public String className;
}
