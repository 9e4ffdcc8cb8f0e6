/*
 * Callback contract for config loaders, receiving a parsed ConfigBean or a failure notice.
 */
package com.free.launcher3d.download;

import com.free.launcher3d.bean.ConfigBean;

public interface ConfigListener {

    public void onConfigLoaded(ConfigBean bean);

    public void onConfigCancelled();

    public void onConfigFailed();
}
