/*
 * Base class for download callbacks in which every hook has an empty default, so subclasses
 * override only the events they need. It also carries a typed payload t and an untyped userTag
 * that callers set and read back.
 */
package com.free.launcher.wallpaperstore.mxdownload;

import org.xutils.common.Callback;

/**
 * 下载进度回调类
 */
public abstract class RequestCallBack<T> {

    private T t;

    // 调用方可选附带的标识
    protected Object userTag;

    public void setUserTag(Object userTag) {
        this.userTag = userTag;
    }

    public Object getUserTag() {
        return this.userTag;
    }

    public T getT() {
        return t;
    }

    public void setT(T t) {
        this.t = t;
    }

    public void onSuccess(T t) {
    }

    public void onError(Throwable e, boolean isOnCallBack) {
    }

    public void onStarted() {
    }

    public void onLoading(long total, long current) {

    }

    public void onWaiting() {
    }

    /**
     * 任务取消时回调
     */
    public void onCancelled(Callback.CancelledException e) {
    }
}
