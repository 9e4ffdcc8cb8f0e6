package com.free.launcher3d.utils;

/**
 * Process-wide holder of GL resources, released when the GL screen is disposed. Nothing in the
 * tree registers a resource with it, so release has nothing to free.
 */
public class ResourceRegistry {
    private static ResourceRegistry instance;

    public static ResourceRegistry getInstance() {
        if (instance == null)
            instance = new ResourceRegistry();
        return instance;
    }

    public void release() {
    }
}
