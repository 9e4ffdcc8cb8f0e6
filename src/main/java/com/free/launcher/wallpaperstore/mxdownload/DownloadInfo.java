/*
 * Holds one download's row as xUtils maps it to the download table: what to fetch, where the file
 * goes, how far it has come and its state. DownloadManager fills it, writes it with saveOrUpdate
 * and update, and looks instances up by URL, while equality and hashing rest on the row id alone.
 */
package com.free.launcher.wallpaperstore.mxdownload;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A download, kept in the database while it is known to DownloadManager.
 */
@Table(name = "download")
public class DownloadInfo {

    @Column(name = "id", isId = true)
    private long id;

    /**
     * A new info starts STOPPED until DownloadManager sets WAITING; the enum is stored through
     * DownloadStateConverter, which DownloadManager registers before its first query.
     */
    @Column(name = "state")
    private DownloadState state = DownloadState.STOPPED;

    @Column(name = "url")
    private String url;

    @Column(name = "label")
    private String label;

    @Column(name = "fileSavePath")
    private String fileSavePath;

    /**
     * Percent done, 0 to 100, while the total length is known; 0 when it is not.
     */
    @Column(name = "progress")
    private int progress;

    @Column(name = "fileLength")
    private long fileLength;

    @Column(name = "autoResume")
    private boolean autoResume;

    @Column(name = "autoRename")
    private boolean autoRename;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    @Override
    public boolean equals(Object o) {
        // Only id counts: two infos with the same id are equal whatever their URL or state.
        return this == o || (o instanceof DownloadInfo && id == ((DownloadInfo) o).id);
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, as Long.hashCode does; id 5 gives 5.
        return (int) (id ^ (id >>> 32));
    }
}
