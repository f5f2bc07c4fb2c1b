precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D mGLUniformTexture1;
uniform sampler2D mGLUniformTexture2;
uniform sampler2D mGLUniformTexture3;
// Three pictures side by side: left third, middle third, right third.
void main() {
    vec2 uv = textureCoordinate;
    if (uv.x < 1.0 / 3.0) {
        gl_FragColor = texture2D(mGLUniformTexture1, vec2(uv.x * 3.0, uv.y));
    } else if (uv.x < 2.0 / 3.0) {
        gl_FragColor = texture2D(mGLUniformTexture2, vec2(uv.x * 3.0 - 1.0, uv.y));
    } else {
        gl_FragColor = texture2D(mGLUniformTexture3, vec2(uv.x * 3.0 - 2.0, uv.y));
    }
}
