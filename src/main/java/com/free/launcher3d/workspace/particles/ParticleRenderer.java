package com.free.launcher3d.workspace.particles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

/**
 * Draws the TouchHandler's particles as point sprites of the texture bound to unit 0, tinted by
 * color and faded (alpha and size) with their remaining life. update moves the particles and
 * fills a vertex array on the CPU; the shader and mesh are created on the first render that has
 * particles, on the GL thread.
 */
public class ParticleRenderer implements Disposable {
    /**
     * x, y and remaining life fraction per particle.
     */
    static final int VERTEX_SIZE = 3;

    public Color color = new Color(1, 1, 1, 1);
    /**
     * Size in pixels of a newly spawned particle; it shrinks to half as it fades.
     */
    public float pointSize = 10f;

    final TouchHandler touchHandler;
    ShaderProgram shader;
    Mesh mesh;
    float[] vertices = new float[64 * VERTEX_SIZE];
    int count = 0;

    public ParticleRenderer(TouchHandler touchHandler) {
        this.touchHandler = touchHandler;
    }

    public static ShaderProgram createShader() {
        String vertexShader = "attribute vec4 a_position;\n"
                + "attribute float a_life;\n"
                + "uniform mat4 u_projTrans;\n"
                + "uniform float u_pointSize;\n"
                + "varying float v_life;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "   v_life = a_life;\n"
                + "   gl_PointSize = u_pointSize * (0.5 + 0.5 * a_life);\n"
                + "   gl_Position = u_projTrans * a_position;\n"
                + "}\n";
        String fragmentShader = "#ifdef GL_ES\n"
                + "precision mediump float;\n"
                + "#endif\n"
                + "varying float v_life;\n"
                + "uniform sampler2D u_texture;\n"
                + "uniform vec4 u_color;\n"
                + "void main()\n"
                + "{\n"
                + "  vec4 color = u_color * texture2D(u_texture, gl_PointCoord);\n"
                + "  gl_FragColor = vec4(color.rgb, color.a * v_life);\n"
                + "}";

        ShaderProgram shader = new ShaderProgram(vertexShader, fragmentShader);
        if (!shader.isCompiled())
            throw new IllegalArgumentException("couldn't compile shader: "
                    + shader.getLog());
        return shader;
    }

    /**
     * Moves every particle by the frame time, removes the dead ones (back to the handler's pool)
     * and copies the rest into the vertex array.
     */
    public void update(Array<Particle> particles) {
        float delta = Gdx.graphics.getDeltaTime();
        for (int i = particles.size - 1; i >= 0; i--) {
            Particle particle = particles.get(i);
            if (!particle.update(delta)) {
                particles.removeIndex(i);
                touchHandler.pool.free(particle);
            }
        }
        count = particles.size;
        if (vertices.length < count * VERTEX_SIZE) {
            vertices = new float[count * VERTEX_SIZE * 2];
        }
        int idx = 0;
        for (int i = 0; i < count; i++) {
            Particle particle = particles.get(i);
            vertices[idx++] = particle.x;
            vertices[idx++] = particle.y;
            vertices[idx++] = particle.getAlpha();
        }
    }

    public void render(Camera camera) {
        if (count == 0) {
            return;
        }
        if (shader == null) {
            shader = createShader();
        }
        // The mesh grows with the vertex array and is rebuilt when that has grown.
        if (mesh == null || mesh.getMaxVertices() * VERTEX_SIZE < vertices.length) {
            if (mesh != null) mesh.dispose();
            mesh = new Mesh(false, vertices.length / VERTEX_SIZE, 0,
                    new VertexAttribute(VertexAttributes.Usage.Position, 2, ShaderProgram.POSITION_ATTRIBUTE),
                    new VertexAttribute(VertexAttributes.Usage.Generic, 1, "a_life"));
        }
        mesh.setVertices(vertices, 0, count * VERTEX_SIZE);

        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shader.begin();
        shader.setUniformMatrix("u_projTrans", camera.combined);
        shader.setUniformf("u_pointSize", pointSize);
        shader.setUniformf("u_color", color);
        shader.setUniformi("u_texture", 0);
        mesh.render(shader, GL20.GL_POINTS, 0, count);
        shader.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);

        // Keeps frames coming while particles are alive when continuous rendering is off.
        Gdx.graphics.requestRendering();
    }

    @Override
    public void dispose() {
        if (mesh != null) mesh.dispose();
        mesh = null;
        if (shader != null) shader.dispose();
        shader = null;
    }
}
