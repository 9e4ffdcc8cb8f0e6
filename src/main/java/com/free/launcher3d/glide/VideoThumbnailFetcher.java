/*
 * Produces JPEG-encoded video frames for Glide from a VideoSource whose mode picks the extraction.
 * Mode 0 takes a frame the retriever chooses, and mode 1 takes the sync frame nearest timeUs; both
 * are then shrunk to a 120 by 120 thumbnail. Any other mode crops the sync frame nearest timeUs to
 * the source's width and height. loadData goes through loadFrame, which gives up early without a
 * source or after a cancel; decodeFrame then checks the file, extracts the bitmap and compresses
 * it into an in-memory stream that cleanup closes later. The static extract helpers also write the
 * video's duration back into the source.
 */
package com.free.launcher3d.glide;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class VideoThumbnailFetcher implements DataFetcher {

    public static Object lock = new Object();
    private final VideoSource source;
    /**
     * Volatile so that a loading thread sees a cancel made from another thread.
     */
    private volatile boolean cancelled;
    /**
     * The stream last returned by decodeFrame, kept so cleanup can close and drop it.
     */
    private InputStream stream;

    /**
     * width and height are not stored; decodeFrame takes the size from the source instead.
     */
    public VideoThumbnailFetcher(VideoSource source, int width, int height) {

        this.source = source;
    }

    /**
     * Opens path with a fresh MediaMetadataRetriever and takes one frame. Any RuntimeException
     * from the retriever leaves the result null instead of propagating, and the retriever is
     * released in every case. downSampleKind 1 caps the longer side at 512 pixels, 3 crops to 120
     * by 120, and any other value returns the frame at full size.
     */
    public static Bitmap extractFrame(VideoSource source, String path, int downSampleKind) throws IOException {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;

        try {

            retriever.setDataSource(path);

            // A negative time lets the retriever pick the frame itself rather than seeking to a
            // timestamp.
            bitmap = retriever.getFrameAtTime(-1);

            try {
                // Duration parsing has its own try, so a missing or non-numeric value only skips
                // the update and keeps the frame already taken.
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                if (source != null && !TextUtils.isEmpty(duration)) {
                    source.duration = Long.parseLong(duration);
                }

            } catch (RuntimeException e) {

            }

        } catch (RuntimeException e) {

        } finally {
            try {
                retriever.release();
            } catch (RuntimeException ex) {

            }
        }

        if (bitmap == null) {

            return null;
        }

        if (downSampleKind == 1) {

            int width = bitmap.getWidth();

            int height = bitmap.getHeight();

            int maxPixels = Math.max(width, height);

            // Example: a 1920 by 1080 frame gives v = 512 / 1920 and is scaled to 512 by 288;
            // frames whose longer side is already 512 or less are left alone.
            if (maxPixels > 512) {

                float v = 512.0f / maxPixels;

                width = Math.round(v * width);
                height = Math.round(v * height);

                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }

        } else if (downSampleKind == 3) {

            // OPTIONS_RECYCLE_INPUT has ThumbnailUtils recycle the full-size frame once the
            // cropped copy exists.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 120, 120, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }


        return bitmap;
    }


    /**
     * Same steps as extractFrame, but time goes to getFrameAtTime in microseconds with
     * OPTION_CLOSEST_SYNC, so the frame is the sync frame nearest that time rather than the exact
     * instant.
     */
    public static Bitmap extractFrameAt(VideoSource source, String path, long time, int downSampleKind) throws IOException {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;

        try {

            retriever.setDataSource(path);
            bitmap = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);


            try {
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                if (source != null && !TextUtils.isEmpty(duration)) {
                    source.duration = Long.parseLong(duration);
                }

            } catch (RuntimeException e) {

            }

        } catch (RuntimeException e) {

        } finally {
            try {
                retriever.release();
            } catch (RuntimeException ex) {

            }
        }

        if (bitmap == null) {

            return null;
        }

        if (downSampleKind == 1) {

            int width = bitmap.getWidth();

            int height = bitmap.getHeight();

            int maxPixels = Math.max(width, height);

            if (maxPixels > 512) {

                float v = 512.0f / maxPixels;

                width = Math.round(v * width);
                height = Math.round(v * height);

                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }

        } else if (downSampleKind == 3) {

            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 120, 120, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }


        return bitmap;
    }


    /**
     * Like extractFrameAt, but always crops to the given width and height instead of taking a
     * downsample kind.
     */
    public static Bitmap extractThumbnailAt(VideoSource source, String path, long time, int width, int height) throws IOException {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;

        try {

            retriever.setDataSource(path);
            bitmap = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

            try {
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                if (source != null && !TextUtils.isEmpty(duration)) {
                    source.duration = Long.parseLong(duration);
                }

            } catch (RuntimeException e) {

            }

        } catch (RuntimeException e) {

        } finally {
            try {
                retriever.release();
            } catch (RuntimeException ex) {

            }
        }

        if (bitmap == null) {

            return null;
        }

        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        return bitmap;
    }

    /**
     * Returns null rather than throwing for a cancelled fetch, a path that is missing or not a
     * regular file, an empty frame or any failure.
     */
    private InputStream decodeFrame(int mode, String path, long time, int width, int height) {

        Bitmap bitmap = null;

        try {

            Log.d("thread_test", "thread:" + Thread.currentThread().getName());

            // A null path makes the File constructor throw, which the catch below turns into a
            // null result.
            File file = new File(path);

            if (cancelled) return null;


            if (!file.exists() || !file.isFile()) return null;

            if (mode == 0) {

                bitmap = extractFrame(source, file.getAbsolutePath(), 3);

            } else if (mode == 1) {

                bitmap = extractFrameAt(source, file.getAbsolutePath(), time, 3);
            } else {

                bitmap = extractThumbnailAt(source, file.getAbsolutePath(), time, width, height);
            }

            if (bitmap != null && !bitmap.isRecycled()) {

                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                // The bytes are copied out here, so the bitmap can be recycled in the finally
                // block while the stream stays valid.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                stream = new ByteArrayInputStream(bos.toByteArray());

                return stream;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // Runs after the return value is computed, so the bitmap is freed on every path,
            // including after a successful compress.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        return null;
    }

    public InputStream loadFrame(Priority priority) {

        if (source == null) return null;

        if (source.path == null && cancelled) return null;

        if (cancelled) return null;

        // Every extraction parameter is read from the source at call time.
        return decodeFrame(source.mode, source.path, source.timeUs, source.width, source.height);
    }

    @Override
    public void cancel() {

        cancelled = true;
    }

    @Override
    public void cleanup() {

        System.out.print("cleanup");

        if (stream != null) {

            try {
                stream.close();
            } catch (IOException e) {
            } finally {

                stream = null;
            }
        }
    }

    @Override
    public String getId() {

        // Glide uses this id when caching, so sources with equal ids share one cached image even
        // if their modes or times differ.
        return source == null ? "" : source.id;
    }

    @Override
    public Object loadData(Priority priority) {
        return loadFrame(priority);
    }
}
