precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputTexture;
// type: 0 = the picture split in two halves (left/right), 1 = in three parts;
// cameraType: 1 mirrors the picture (front camera).
uniform int type;
uniform int cameraType;
void main() {
    vec2 uv = textureCoordinate;
    if (cameraType == 1) {
        uv.x = 1.0 - uv.x;
    }
    if (type == 0) {
        uv.x = fract(uv.x * 2.0);
    } else if (type == 1) {
        uv.x = fract(uv.x * 3.0);
    }
    gl_FragColor = texture2D(inputTexture, uv);
}
