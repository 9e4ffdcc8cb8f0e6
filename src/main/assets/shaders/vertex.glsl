// CubeEffect: the wallpaper on the sides of a page box.
// u_overUVTransform = (u origin, v origin, u span, v span) of the wallpaper region;
// flip = 1 when the wallpaper is a frame-buffer texture (stored bottom-up).
attribute vec4 a_position;
attribute vec4 a_color;
attribute vec2 a_texCoord0;

uniform mat4 u_projTrans;
uniform vec4 u_overUVTransform;
uniform int flip;

varying vec4 v_color;
varying vec2 v_texCoords;

void main() {
    v_color = a_color;
    vec2 uv = u_overUVTransform.xy + a_texCoord0 * u_overUVTransform.zw;
    if (flip == 1) {
        uv.y = 1.0 - uv.y;
    }
    v_texCoords = uv;
    gl_Position = u_projTrans * a_position;
}
