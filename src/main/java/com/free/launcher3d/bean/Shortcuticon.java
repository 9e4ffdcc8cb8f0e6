/*
 * Row class for the xUtils database table "Shortcuticon". Columns map to id (the primary key),
 * title, package name, class name, type, lock state and location. componentName has no @Column
 * annotation, so it is not part of the table mapping and lives in memory only. The getters and
 * setters read and write the public fields directly.
 */
package com.free.launcher3d.bean;

import android.content.ComponentName;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 *
 * 快捷方式
 *
 */
@Table(name="Shortcuticon")
public class Shortcuticon {

	/**
	 * 表id
	 */
	@Column(name = "id", isId = true)
    public int id = 0;

	/**
	 * 应用名称
	 */
	@Column(name = "title")
    public String title;
	
	 /**
     * 包名
     */
	@Column(name = "packAgeName")
    public String packAgeName;

    /**
     * 类名
     */
	@Column(name = "className")
    public String className;

	/**
	 * 组件名
	 */
	public ComponentName componentName;
	
    /**
     * 类型
     */
	@Column(name = "type")
    public int type = 0;
	
	/**
     * 锁定状态
     */
	@Column(name = "isLock")
    public int isLock = 0;

	/**
	 * Stored column with a default of 0; nothing in this class interprets the value.
	 */
	@Column(name = "location")
	public int location = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public String getPackAgeName() {
        return packAgeName;
    }

    public void setPackAgeName(String packAgeName) {
        this.packAgeName = packAgeName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsLock() {
        return isLock;
    }

    public void setIsLock(int isLock) {
        this.isLock = isLock;
    }

	/**
	 * Not stored in the table, so it stays null after a load unless set by the caller.
	 */
	public ComponentName getComponentName() {
		return componentName;
	}

	public void setComponentName(ComponentName componentName) {
		this.componentName = componentName;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}
}
