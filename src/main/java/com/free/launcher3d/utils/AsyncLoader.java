package com.free.launcher3d.utils;

import com.badlogic.gdx.Gdx;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An AsyncTask for the GL side: onPreExecute runs on the caller's thread inside execute,
 * doInBackground on the given executor, and onPostExecute (or onCancelled, when the load was
 * cancelled) on the libGDX GL thread through Gdx.app.postRunnable, so it may create textures.
 */
public abstract class AsyncLoader<Params, Progress, Result> {

    public enum LoadState {
        PENDING, RUNNING, FINISHED
    }

    /**
     * The one pool every loader runs on, one thread per core.
     */
    public static final Executor executor = Executors.newFixedThreadPool(
            Math.max(2, Runtime.getRuntime().availableProcessors()), new ThreadFactory() {
                private final AtomicInteger count = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "AsyncLoader #" + count.getAndIncrement());
                    thread.setDaemon(true);
                    return thread;
                }
            });

    private volatile LoadState status = LoadState.PENDING;
    private Params[] params;

    private final FutureTask<Result> future = new FutureTask<Result>(new Callable<Result>() {
        @Override
        public Result call() {
            return doInBackground(params);
        }
    }) {
        @Override
        protected void done() {
            Result result = null;
            try {
                if (!isCancelled())
                    result = get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
            } catch (CancellationException e) {
                // cancelled between the check and get: reported through onCancelled below
            }
            final Result r = result;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    finish(r);
                }
            });
        }
    };

    public final LoadState getStatus() {
        return status;
    }

    /**
     * A cancelled load never calls onPostExecute; onCancelled runs on the GL thread instead.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    @SafeVarargs
    public final AsyncLoader<Params, Progress, Result> execute(Executor exec, Params... params) {
        status = LoadState.RUNNING;
        onPreExecute();
        this.params = params;
        exec.execute(future);
        return this;
    }

    private void finish(Result result) {
        if (future.isCancelled())
            onCancelled();
        else
            onPostExecute(result);
        status = LoadState.FINISHED;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }
}
