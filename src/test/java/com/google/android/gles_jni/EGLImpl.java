/*
 * Every EGL10 call returns a fixed answer and does no native work. The two config queries report
 * one config found, the create calls hand back the EGL_NO_* constants, and the current-state and
 * display queries report none. Attribute and context/surface queries report failure, eglGetError
 * reports EGL_SUCCESS, and the remaining calls report success. No call keeps state, so the order
 * of calls does not matter.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * The host's EGL, in place of the platform's native one, which Robolectric does not have (it
 * comes first on the test class path). It answers that an OpenGL ES 2.0 config exists and that
 * no context is current; libGDX then draws on the GL stand-in (stubs/glstub).
 */
public class EGLImpl implements EGL10 {

    /**
     * Puts 1 in count[0] but writes nothing into configs, so configs[0] keeps whatever the caller
     * placed there. count needs at least one element, or the store throws
     * ArrayIndexOutOfBoundsException.
     */
    public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count) {
        count[0] = 1;
        return true;
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) {
        return true;
    }

    /**
     * Hands back EGL_NO_CONTEXT rather than a new context, which matches eglGetCurrentContext also
     * reporting none; EGLContextImpl is never built here.
     */
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
        return EGL_NO_CONTEXT;
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
        return EGL_NO_SURFACE;
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) {
        return EGL_NO_SURFACE;
    }

    /**
     * Window, pbuffer and pixmap surfaces all come back as EGL_NO_SURFACE; eglMakeCurrent and
     * eglSwapBuffers still report success for it.
     */
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) {
        return EGL_NO_SURFACE;
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    /**
     * Reports failure and leaves value untouched, so a caller keeps whatever default it put in
     * value[0].
     */
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        return false;
    }

    /**
     * Same answer as eglChooseConfig: count[0] becomes 1 and configs is left as given.
     */
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
        count[0] = 1;
        return true;
    }

    public EGLContext eglGetCurrentContext() {
        return EGL_NO_CONTEXT;
    }

    public EGLDisplay eglGetCurrentDisplay() {
        return EGL_NO_DISPLAY;
    }

    public EGLSurface eglGetCurrentSurface(int readdraw) {
        return EGL_NO_SURFACE;
    }

    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return EGL_NO_DISPLAY;
    }

    /**
     * EGL_SUCCESS on every call, so an error check after any method here passes.
     */
    public int eglGetError() {
        return EGL_SUCCESS;
    }

    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        return true;
    }

    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        return true;
    }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        return false;
    }

    /**
     * Returns the same answer for every name.
     */
    public String eglQueryString(EGLDisplay display, int name) {
        return "";
    }

    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        return false;
    }

    public boolean eglReleaseThread() {
        return true;
    }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    public boolean eglWaitGL() {
        return true;
    }

    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}
