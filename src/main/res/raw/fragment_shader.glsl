precision mediump float;
varying vec2 v_texCoord;
uniform sampler2D y_texture;
uniform sampler2D uv_texture;
void main() {
    float y = texture2D(y_texture, v_texCoord).r;
    float u = texture2D(uv_texture, v_texCoord).a - 0.5;
    float v = texture2D(uv_texture, v_texCoord).r - 0.5;
    gl_FragColor = vec4(y + 1.403 * v, y - 0.344 * u - 0.714 * v, y + 1.770 * u, 1.0);
}
