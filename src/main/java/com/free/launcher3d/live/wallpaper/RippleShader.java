/*
 * Builds a shader program that draws a texture with an expanding, fading water ripple around a
 * centre point. Wavelength, amplitude, radius and aspect are written into the fragment source as
 * constants when the constructor compiles it. Progress and centre are uniforms: setProgress stores
 * a value that applyProgress uploads, and setCenter uploads directly. Both uploads therefore need
 * the program bound.
 */
package com.free.launcher3d.live.wallpaper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;

public class RippleShader {
    float[] center = new float[2];
    float progress = 0;
    /**
     * These values are copied into the GLSL text in the constructor, so later changes do not reach
     * the compiled program.
     */
    float wavelength = 0.4f;
    float amplitude = 0.2f;
    float radius = 1f;
    /**
     * When aspect is kept this is width over height, e.g. 1080/1920 = 0.5625. The fragment shader
     * scales x by it so the ripple stays round on a non-square screen; at exactly 1 the scaling
     * lines are left out.
     */
    float aspect;
    private ShaderProgram shader;
    /**
     * Uses the current screen size and keeps its aspect ratio.
     */
    public RippleShader() {
        this(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
    }
    public RippleShader(float width, float height, boolean keepAspect) {
        if (keepAspect) {
            aspect = width / height;
        } else {
            aspect = 1f;
        }
        center[0] = 0.5f;
        center[1] = 0.5f;
        shader = new ShaderProgram(getVertexShader(), getFragmentShader());
    }
    /**
     * Passes color and texture coordinates through; scaling alpha by 255/254 lets a libGDX packed
     * color's top alpha reach 1.0.
     */
    protected String getVertexShader() {
        return "attribute vec4 " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
                                         + "attribute vec4 " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
                                         + "attribute vec2 " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
                                         + "uniform mat4 u_projTrans;\n"
                                         + "varying vec4 v_color;\n"
                                         + "varying vec2 v_texCoords;\n"
                                         + "\n"
                                         + "void main()\n"
                                         + "{\n"
                                         + "   v_color = " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
                                         + "   v_color.a = v_color.a * (255.0/254.0);\n"
                                         + "   v_texCoords = " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
                                         + "   gl_Position =  u_projTrans * " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
                                         + "}\n";
    }
    public void setProgress(float progress) {
        this.progress = progress;
    }
    /**
     * The centre goes straight to the mPosition uniform in 0..1 texture coordinates, so this call
     * must fall between begin and end.
     */
    public void setCenter(Vector2 center) {
        shader.setUniformf("mPosition", center);
    }
    /**
     * The ring radius is u_progress * c_radius and its strength is c_amp * (1 - u_progress), so
     * the ring grows as it fades, with no distortion at progress 0 or 1. Inside the ring, each
     * texel moves by its offset from the centre times that strength times sin((radius - dist) /
     * c_amps), where c_amps is the wavelength over 2π. At progress 0.5: radius 0.5, strength 0.1.
     */
    protected String getFragmentShader() {
        StringBuffer buf = new StringBuffer();
        buf.append("#ifdef GL_ES\n")
            .append("#define LOWP lowp\n")
            .append("precision mediump float;\n")
            .append("#else\n")
            .append("#define LOWP \n")
            .append("#endif\n")
            .append("varying vec2 v_texCoords;\n")
            .append("uniform sampler2D u_texture;\n")
            .append("varying LOWP vec4 v_color;\n")
            .append("uniform float u_progress;\n")
            .append("const float c_wavelength = " + wavelength + ";\n")
            .append("const float c_amps = c_wavelength / 6.283;\n")
            .append("const float c_amp = " + amplitude + ";\n")
            .append("const float c_radius = " + radius + ";\n")
            .append("uniform vec2 mPosition;\n")
            .append("\n")
            .append("vec2 generateWaterRipples(float x, float y, float radius, vec2 pos) {\n")
            .append((aspect != 1f ? "  x *= " + aspect + ";\n" : ""))
            .append((aspect != 1f ? "  pos.x *= " + aspect + ";\n" : ""))
            .append("  vec2 delta = vec2(x, y) - pos;\n")
            .append("  float dist = length(delta);\n")
            .append("  if (dist < radius) { \n")
            .append("    float dist1 = radius - dist;\n")
            .append("    float amount = c_amp * (1.0 - u_progress);\n")
            .append("    amount *= sin(dist1 / c_amps);\n")
            .append("    return delta * amount;\n")
            .append("  }\n")
            .append("  return vec2(0.0, 0.0);\n")
            .append("}\n")
            .append("\n")
            .append("void main()\n")
            .append("{\n")
            .append("  vec2 texCoords = v_texCoords;\n")
            .append("  texCoords += generateWaterRipples(mPosition.x, mPosition.y, u_progress * c_radius, texCoords);\n")
            .append("  gl_FragColor = v_color*texture2D(u_texture, texCoords);\n")
            .append("}");
        return buf.toString();
    }
    /**
     * Uploads the value last stored by setProgress, which LightBeam calls just before this each
     * frame.
     */
    public void applyProgress() {
        shader.setUniformf("u_progress", progress);
    }
    public ShaderProgram getShader() {
        return shader;
    }
}
