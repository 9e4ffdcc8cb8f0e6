package com.free.launcher3d.glide;

/**
 * Glide model for a frame of a local video file, loaded through StreamModelLoader and
 * VideoThumbnailFetcher. id is the cache key and path the video file. mode 0 takes a
 * representative frame and mode 1 the frame at timeUs, both as 120x120 thumbnails; any other mode
 * crops the frame at timeUs to width x height. duration (ms) is filled in by the fetcher.
 */
public class VideoSource {
    public String id;
    public String path;
    public int mode;
    public long timeUs;
    public int width;
    public int height;
    public long duration;
}
