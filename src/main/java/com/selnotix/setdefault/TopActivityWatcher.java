/*
 * Polling task that reports when the top activity of the most recent task switches into or out of
 * a set of watched components. obtain returns one shared instance with an ActivityManager bound,
 * and watch adds components. Cancelling also clears the set.
 */
package com.selnotix.setdefault;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TopActivityWatcher extends TaskPoller.PollTask {
	private static TopActivityWatcher instance;
	
	private List<ComponentName> watchedComponents = new ArrayList<>();
	private ActivityManager activityManager = null;
	private boolean lastState = true;

	private TopActivityWatcher() {
		
	}
	
	public static TopActivityWatcher obtain(Context context) {
		if (instance == null) instance = new TopActivityWatcher();
		instance.bindContext(context);
		return instance;
	}
	
	public TopActivityWatcher bindContext(Context context) {
		if (activityManager == null && context != null) {
			activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		}
		return this;
	}
	
	public TopActivityWatcher watch(ComponentName component) {
		synchronized (watchedComponents) {
			if (!watchedComponents.contains(component)) watchedComponents.add(component);
		}
		return this;
	}
	
	@Override
	public void cancel() {
		super.cancel();
		synchronized (watchedComponents) {
			watchedComponents.clear();
		}
	}
	
	@Override
	protected boolean check(Message msg) {
		boolean ret = false;
		synchronized (watchedComponents) {
		if (!watchedComponents.isEmpty()) {
			List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
			ComponentName top = runningTasks.get(0).topActivity;

			boolean currentState = watchedComponents.contains(top);
			// ret is true when the observed state equals lastState, which flips on each match.
			// Starting at true, a watched top must appear first, then a non-watched one. An arg1
			// of 0 reports the leaving, with the new top stored in obj. Any other arg1 reports the
			// arrival.
			ret = !(lastState ^ currentState);
			
			if (ret) {
				lastState = !lastState;
				boolean notifyState = (msg.arg1 == 0);
				if (currentState != notifyState) {
					msg.obj = top;
				} else {
					ret = false;
				}
				Log.d(this.getClass().getSimpleName(), top.toString());
			}
		}
		}
		return ret;
	}
}
