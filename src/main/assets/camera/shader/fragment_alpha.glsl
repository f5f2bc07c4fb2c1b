precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputTexture;
uniform sampler2D inputTexture2;
// inputTexture2 holds the alpha mask; the colour comes from inputTexture.
void main() {
    vec4 color = texture2D(inputTexture, textureCoordinate);
    float alpha = texture2D(inputTexture2, textureCoordinate).a;
    gl_FragColor = vec4(color.rgb, color.a * alpha);
}
