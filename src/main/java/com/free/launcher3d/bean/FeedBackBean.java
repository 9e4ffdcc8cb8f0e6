/*
 * Plain holder for a feedback message with an email and mobile contact, filled and read elsewhere.
 */
package com.free.launcher3d.bean;

public class FeedBackBean {
    public String feedback;
    public String email;
    public String mobile;
}
