package com.free.launcher3d.bean;

/**
 * The feedback service's answer; recordCount 200 means the feedback was stored.
 */
public class ApiCallbackBean {
    public int recordCount;
}
