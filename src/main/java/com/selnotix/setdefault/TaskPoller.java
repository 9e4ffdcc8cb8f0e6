/*
 * Runs registered polling tasks on one background thread, checking each about every 200 ms. When a
 * task's check passes, its prepared message goes to the task's handler and the task is
 * unregistered. Tasks join through schedule, the shared list is guarded by its own lock, and the
 * thread ends once the list empties, starting again on the next registration.
 */
package com.selnotix.setdefault;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TaskPoller {
	public abstract static class PollTask {
		private Handler handler;
		protected Message message = new Message();
		
		protected abstract boolean check(Message msg);
		public final void schedule(Handler handler, int what) {
			this.handler = handler;
			this.message.what = what;
			TaskPoller.getInstance().register(this);
		}
		private final void dispatch() {
			if (handler != null) {
				// Message.obtain sends a copy, so the template stays reusable. Clearing obj
				// afterwards drops the value a check stored for this dispatch.
				handler.sendMessage(Message.obtain(message));
				message.obj = null;
			}
		}
		
		public void cancel() {
			TaskPoller.getInstance().tasks.remove(this);
		}
	}
	
	private final class PollThread extends Thread {
		public boolean stopped = false;

		@Override
		public final void run() {
			while (!stopped && tasks != null && !tasks.isEmpty()) {
				// Iterating a snapshot lets checks and cancels change the list mid-round. The
				// contains test skips tasks cancelled earlier in the same round.
				List<PollTask> pending = new ArrayList<PollTask>(tasks);
				for (int i = 0; i < pending.size(); i++) {
					PollTask tsk = pending.get(i);
					if (!tasks.contains(tsk)) continue;
					
					try {
						if (tsk.check(tsk.message)) {
							tsk.dispatch();
							tsk.cancel();
						}
					} catch (Exception e) {
						Log.e(this.getClass().getSimpleName(), e.toString());
					}
				}// end-for (tasks)
				
				try {
					sleep(200);
				} catch (InterruptedException e) {
					Log.e(this.getClass().getSimpleName(), e.toString());
				}
			}// end-while (not stopped)
			
			this.stopped = true;
			// Rechecking under the lock catches a task registered after the loop saw an empty
			// list, at a moment when register still found this thread set and started none.
			synchronized (tasks) {
				pollThread = null;
				if (!tasks.isEmpty()) {
					pollThread = new PollThread();
					pollThread.start();
				}
			}
		}// end-run()
	}// end-class PollThread

	public final static TaskPoller getInstance() {
		if (instance == null) instance = new TaskPoller();
		return instance;
	}
	
	private static TaskPoller instance;
	private PollThread pollThread = null;
	private List<PollTask> tasks = Collections.synchronizedList(new ArrayList<PollTask>());
	
	private TaskPoller() {}

	final void register(PollTask task) {
		synchronized (tasks) {
			if (!tasks.contains(task)) tasks.add(task);
			if (pollThread == null) {
				pollThread = new PollThread();
				pollThread.start();
			}
		}
	}
}
