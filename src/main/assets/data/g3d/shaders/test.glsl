[VS]
// BaseModel3d's custom model shader (DefaultShader prepends its #define flags to both parts):
// diffuse texture and colour, vertex colour, opacity and alpha test; no lighting.
attribute vec3 a_position;
uniform mat4 u_projViewTrans;
uniform mat4 u_worldTrans;

#ifdef colorFlag
attribute vec4 a_color;
varying vec4 v_color;
#endif

#ifdef texCoord0Flag
attribute vec2 a_texCoord0;
uniform vec4 u_diffuseUVTransform;
varying vec2 v_diffuseUV;
#endif

void main() {
#ifdef colorFlag
    v_color = a_color;
#endif
#ifdef texCoord0Flag
    v_diffuseUV = u_diffuseUVTransform.xy + a_texCoord0 * u_diffuseUVTransform.zw;
#endif
    gl_Position = u_projViewTrans * (u_worldTrans * vec4(a_position, 1.0));
}
[FS]
#ifdef GL_ES
precision mediump float;
#endif

#ifdef colorFlag
varying vec4 v_color;
#endif

#ifdef texCoord0Flag
varying vec2 v_diffuseUV;
#endif

#ifdef diffuseTextureFlag
uniform sampler2D u_diffuseTexture;
#endif

#ifdef diffuseColorFlag
uniform vec4 u_diffuseColor;
#endif

#ifdef blendedFlag
uniform float u_opacity;
#endif

#ifdef alphaTestFlag
uniform float u_alphaTest;
#endif

void main() {
    vec4 color = vec4(1.0);
#if defined(diffuseTextureFlag) && defined(texCoord0Flag)
    color *= texture2D(u_diffuseTexture, v_diffuseUV);
#endif
#ifdef diffuseColorFlag
    color *= u_diffuseColor;
#endif
#ifdef colorFlag
    color *= v_color;
#endif
#ifdef blendedFlag
    color.a *= u_opacity;
#endif
#ifdef alphaTestFlag
    if (color.a <= u_alphaTest) {
        discard;
    }
#endif
    gl_FragColor = color;
}
