package com.galviza.lannetro.camera.camera;

public class TextureHolder {
}
