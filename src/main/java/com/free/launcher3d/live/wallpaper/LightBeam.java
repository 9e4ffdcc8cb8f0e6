/*
 * Draws a textured, alpha-blended quad that can fold into depth and slide sideways, optionally
 * distorted by a timed ripple. buildVertices fills the mesh for a fold amount and caches that
 * amount in progress. render reads the same progress to shift the matrix, and picks either the
 * file-loaded shader or the RippleShader program. Outside code starts a ripple by setting
 * rippleActive and the shared rippleCenter; render switches it off after rippleDuration.
 */
package com.free.launcher3d.live.wallpaper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;

public class LightBeam {
    /**
     * Shared by every beam and fed to the ripple shader's mPosition uniform, which is compared
     * against texture coordinates, so it lies in 0..1 texture space.
     */
    public static Vector2 rippleCenter = new Vector2();
    final int positionComponents = 3;
    final int texCoordComponents = 2;
    final int colorComponents = 4;
    float offsetY = 0f;
    int segmentCount = 1;
    boolean depthTestEnabled = true;
    boolean cullFaceEnabled = false;
    Color color = new Color(1f, 1f, 1f, 1f);
    /**
     * Starts at -1 so that the constructor's buildVertices(0) is not skipped by the equality
     * check.
     */
    float progress = -1;
    public boolean rippleActive = false;
    ShaderProgram shader;
    Mesh mesh;
    Matrix4 transform = new Matrix4();
    VertexAttribute positionAttribute;
    VertexAttribute texCoordAttribute;
    VertexAttribute colorAttribute;
    VertexAttribute normalAttribute;
    float[] vertices;
    /**
     * Read once at construction; render shifts the quad right by this times progress, e.g. 216 px
     * on a 1080-px-wide screen at progress 1.
     */
    float beamWidth = Gdx.graphics.getWidth() * 0.2f;
    float rippleDuration = 0.8f;
    float rippleElapsed = 0;
    RippleShader rippleShader = new RippleShader();

    public LightBeam() {
        shader = loadShader();

        positionAttribute = new VertexAttribute(VertexAttributes.Usage.Position, positionComponents, "a_position");
        texCoordAttribute = new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, texCoordComponents, "a_texCoord0");
        colorAttribute = new VertexAttribute(VertexAttributes.Usage.ColorPacked, colorComponents, "a_color");
        normalAttribute = new VertexAttribute(VertexAttributes.Usage.Normal, 3, "a_normal");
        // With one segment this is 2*2 + 0 = 4 vertices, the four corners one loop pass writes.
        int maxVertexCount = (segmentCount + 1) * 2 + (segmentCount - 1) * 2;
        // the packed color takes a single float per vertex
        vertices = new float[maxVertexCount * (positionComponents + texCoordComponents + 1 + 3)];
        // Each vertex takes 9 floats (3 position, 2 texture, 1 packed color, 3 normal), so the 4
        // vertices fill a 36-float array.
        mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, maxVertexCount, maxVertexCount, positionAttribute, texCoordAttribute, colorAttribute, normalAttribute);
        mesh.setVertices(vertices, 0, vertices.length);
        buildVertices(0);
    }
    public static ShaderProgram loadShader() {
        String vert = Gdx.files.internal("shaders/vertex_light.glsl").readString();
        String frag = Gdx.files.internal("shaders/fragment_light.glsl").readString();
        ShaderProgram shader = new ShaderProgram(vert, frag);
        if (!shader.isCompiled()) throw new IllegalArgumentException("Error compiling shader: " + shader.getLog());
        return shader;
    }
    /**
     * Rebuilds the quad for fold amount y, expected in 0..1. The left edge moves to x = width*y
     * and back to z = -0.8*width*y. The right edge stays at x = width and comes forward to z =
     * 0.4*width*y. Example, a 1000-px screen at y = 0.5: the left edge is at x 500, z -400, and
     * the right edge at x 1000, z 200. At y = 0 the quad is flat, full-screen and at z 0.
     */
    void buildVertices(float y) {
        // progress doubles as the cache key, so an unchanged fold amount skips the rebuild and
        // upload.
        if (progress == y) return;
        float h = Gdx.graphics.getHeight();
        float floatBits = getColor().toFloatBits();
        float angledGap = getScreenWidth() * 0.4f;
        offsetY = -y / 2f;
        float angledWidth = -getScreenWidth() * 0.8f * y;

        int idx = 0;
        for (int i = 0; i < segmentCount; i++) {
            float x1 = (getScreenWidth() / segmentCount) * i;
            float u1 = 1f / segmentCount * i;
            // By precedence, the else branch is 0f + angledWidth, so even edges (here the left)
            // take the negative depth and odd edges take the positive one.
            float y1 = i % 2 != 0 ? y*angledGap : 0f + angledWidth;
            float x2 = x1 + (getScreenWidth() - x1) * y;
            // Corners are written top-left, bottom-left, top-right, bottom-right, the order a
            // triangle strip needs for two triangles; v is 1 at the top and 0 at the bottom.
            vertices[idx++] = x2;
            vertices[idx++] = h;
            vertices[idx++] = y1;
            vertices[idx++] = u1;
            vertices[idx++] = 1;
            vertices[idx++] = floatBits;
            vertices[idx++] = 0;
            vertices[idx++] = 0;
            vertices[idx++] = 1;
            vertices[idx++] = x2;
            vertices[idx++] = 0;
            vertices[idx++] = y1;
            vertices[idx++] = u1;
            vertices[idx++] = 0;
            vertices[idx++] = floatBits;
            vertices[idx++] = 0;
            vertices[idx++] = 0;
            vertices[idx++] = 1;
            float x3 = (getScreenWidth() / segmentCount) * (i + 1);
            float u2 = 1f / segmentCount * (i + 1);
            float y2 = (i + 1) % 2 != 0 ? y*angledGap : 0f + angledWidth;
            float x4 = x3 + (getScreenWidth() - x3) * y;
            vertices[idx++] = x4;
            vertices[idx++] = h;
            vertices[idx++] = y2;
            vertices[idx++] = u2;
            vertices[idx++] = 1;
            vertices[idx++] = floatBits;
            vertices[idx++] = 0;
            vertices[idx++] = 0;
            vertices[idx++] = 1;
            vertices[idx++] = x4;
            vertices[idx++] = 0;
            vertices[idx++] = y2;
            vertices[idx++] = u2;
            vertices[idx++] = 0;
            vertices[idx++] = floatBits;
            vertices[idx++] = 0;
            vertices[idx++] = 0;
            vertices[idx++] = 1;
        }
        mesh.updateVertices(0, vertices);
        progress = y;
    }
    public void render (Texture texture, Camera camera, float delta) {
        if (depthTestEnabled) {
            Gdx.gl.glDepthMask(true);
            Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
            Gdx.gl.glDepthFunc(GL20.GL_LEQUAL);
        }
        if (cullFaceEnabled) {
            Gdx.gl.glEnable(GL20.GL_CULL_FACE);
        } else {
            Gdx.gl.glDisable(GL20.GL_CULL_FACE);
        }

        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        // The ripple program declares a_position, a_color and a_texCoord0, the same names as the
        // mesh attributes, so either program can draw this mesh.
        ShaderProgram shader = rippleActive ? rippleShader.getShader() : this.shader;
        shader.begin();
        transform.idt().set(camera.combined).translate(beamWidth * progress, 0, 0);
        shader.setUniformMatrix("u_projTrans", transform);

        if (rippleActive) {
            // Uses the global frame time, so ripple progress runs from 0 to 1 over rippleDuration;
            // 0.4 s in gives 0.5. The uniforms are set only after begin, because the program has
            // to be bound.
            rippleElapsed += Gdx.graphics.getDeltaTime();
            rippleShader.setProgress(rippleElapsed / rippleDuration);
            rippleShader.applyProgress();
            rippleShader.setCenter(rippleCenter);
        }

        texture.bind();
        mesh.render(shader, GL20.GL_TRIANGLE_STRIP, 0, vertices.length / (positionComponents + texCoordComponents + 1 + 3));
        shader.end();
        if (depthTestEnabled) {
            Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
            Gdx.gl.glDepthMask(false);
        }
        if (cullFaceEnabled) Gdx.gl.glDisable(GL20.GL_CULL_FACE);

        // After the full duration the ripple turns off, its clock resets for the next one, and the
        // app's static touched flag clears.
        if (rippleActive && rippleElapsed >= rippleDuration) {
            rippleActive = false;
            rippleElapsed = 0;
            LiveWallpaperApp.touched = false;
        }
    }
    public float getScreenWidth() {
        return Gdx.graphics.getWidth();
    }
    public Color getColor() {
        return color;
    }
    public void dispose () {
        mesh.dispose();
        shader.dispose();
        rippleShader.getShader().dispose();
    }
}
