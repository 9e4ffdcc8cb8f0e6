package com.free.launcher3d.iconpick;

import rx.Subscriber;

/**
 * One installed icon pack as IconSpinner lists it (not utils.IconInfo). Once a selection has set
 * what it is for (setInfo) and who waits for it (setListener), the listener receives it.
 * toString gives the pack's icon reference, "iconPacks/<pack package>".
 */
public class IconInfo {
    private String label;
    private String packageName;
    private String info;
    private Subscriber<IconInfo> listener;

    IconInfo(String label, String packageName) {
        this.label = label;
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setListener(Subscriber<IconInfo> listener) {
        this.listener = listener;
        if (listener != null && !listener.isUnsubscribed()) {
            listener.onNext(this);
        }
    }

    public void release() {
        label = null;
        packageName = null;
        info = null;
        listener = null;
    }

    @Override
    public String toString() {
        return "iconPacks/" + packageName;
    }
}
