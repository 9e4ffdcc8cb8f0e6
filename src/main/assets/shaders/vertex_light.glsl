// LightBeam: the captured screen on a strip; a_normal gives a plain facing factor toward +z.
attribute vec4 a_position;
attribute vec4 a_color;
attribute vec2 a_texCoord0;
attribute vec3 a_normal;

uniform mat4 u_projTrans;

varying vec4 v_color;
varying vec2 v_texCoords;

void main() {
    float facing = max(dot(normalize(a_normal), vec3(0.0, 0.0, 1.0)), 0.0);
    v_color = vec4(a_color.rgb * facing, a_color.a);
    v_texCoords = a_texCoord0;
    gl_Position = u_projTrans * a_position;
}
