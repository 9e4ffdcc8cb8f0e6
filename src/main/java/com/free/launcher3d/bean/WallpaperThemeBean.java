/*
 * Plain data holder with no logic: each field is a column of the xUtils table WallpaperThemeBean,
 * named exactly as the field. The class is Serializable, so a whole item can be put into an Intent
 * or Bundle. Values move only through the getters and setters, and a field never set keeps Java's
 * default of 0, false or null.
 */
package com.free.launcher3d.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * An item of the theme and wallpaper store, as listed by the content server and, once
 * downloaded, stored in the app's database. type: 0 wallpaper, 1 video, 2 clock, 3 icon,
 * 4 theme. external marks an image the user added from outside the store.
 */
@Table(name = "WallpaperThemeBean")
public class WallpaperThemeBean implements Serializable {

    /**
     * isId marks this column as the table's key, the one the ORM uses to match a bean to a stored
     * row.
     */
    @Column(name = "id", isId = true)
    private int id;

    @Column(name = "urLs")
    private String urLs;

    @Column(name = "urLOrigin")
    private String urLOrigin;

    /**
     * Not checked against the codes listed above; a bean whose type was never set reads 0, the
     * wallpaper code.
     */
    @Column(name = "type")
    private int type;

    @Column(name = "file")
    private String file;

    @Column(name = "md5")
    private String md5;

    @Column(name = "width")
    private int width;

    @Column(name = "height")
    private int height;

    @Column(name = "author")
    private String author;

    @Column(name = "date")
    private String date;

    @Column(name = "title")
    private String title;

    @Column(name = "description")
    private String description;

    /**
     * pre_01 to pre_05 are five separate optional string columns; nothing here requires any of
     * them or ties them together.
     */
    @Column(name = "pre_01")
    private String pre_01;

    @Column(name = "pre_02")
    private String pre_02;

    @Column(name = "pre_03")
    private String pre_03;

    @Column(name = "pre_04")
    private String pre_04;

    @Column(name = "pre_05")
    private String pre_05;

    @Column(name = "thumbnail")
    private String thumbnail;

    /**
     * Kept as text, so the size is stored in whatever form it was given.
     */
    @Column(name = "size")
    private String size;

    @Column(name = "pkg")
    private String pkg;

    @Column(name = "playurl")
    private String playurl;

    @Column(name = "version")
    private int version;

    /**
     * There is no setter for this field here, so a bean built with new and filled through the
     * setters always reports false.
     */
    @Column(name = "external")
    private boolean external;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrLs() {
        return urLs;
    }

    public void setUrLs(String urLs) {
        this.urLs = urLs;
    }

    public String getUrLOrigin() {
        return urLOrigin;
    }

    public void setUrLOrigin(String urLOrigin) {
        this.urLOrigin = urLOrigin;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * width, height, date and description have setters but no getters here; their values are still
     * saved in their columns and serialized with the object.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPre_01() {
        return pre_01;
    }

    public void setPre_01(String pre_01) {
        this.pre_01 = pre_01;
    }

    public String getPre_02() {
        return pre_02;
    }

    public void setPre_02(String pre_02) {
        this.pre_02 = pre_02;
    }

    public String getPre_03() {
        return pre_03;
    }

    public void setPre_03(String pre_03) {
        this.pre_03 = pre_03;
    }

    public String getPre_04() {
        return pre_04;
    }

    public void setPre_04(String pre_04) {
        this.pre_04 = pre_04;
    }

    public String getPre_05() {
        return pre_05;
    }

    public void setPre_05(String pre_05) {
        this.pre_05 = pre_05;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getPlayurl() {
        return playurl;
    }

    public void setPlayurl(String playurl) {
        this.playurl = playurl;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isExternal() {
        return external;
    }
}
