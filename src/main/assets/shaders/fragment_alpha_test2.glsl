// As fragment_alpha_test.glsl, for ClothMesh, which binds the other way round: the page is in
// u_texture2 and the backdrop (hasbg == 1) in u_texture.
#ifdef GL_ES
precision mediump float;
#endif

varying vec4 v_color;
varying vec2 v_texCoords;

uniform sampler2D u_texture;
uniform sampler2D u_texture2;
uniform int alphatest;
uniform int preAlpha;
uniform int hasbg;
uniform float bgAlpha;
uniform float t_colorAlpha;

const float ALPHA_REF = 0.99;

void main() {
    vec4 color = v_color * texture2D(u_texture2, v_texCoords);
    if (preAlpha != 1) {
        color.rgb *= color.a;
    }
    if (hasbg == 1) {
        vec4 bg = texture2D(u_texture, v_texCoords);
        if (preAlpha != 1) {
            bg.rgb *= bg.a;
        }
        color += bg * bgAlpha * (1.0 - color.a);
    }
    color *= t_colorAlpha;
    if (alphatest == 1 && color.a < ALPHA_REF) {
        discard;
    }
    if (alphatest == -1 && color.a >= ALPHA_REF) {
        discard;
    }
    gl_FragColor = color;
}
