package com.galviza.view;

public class LannetroFilterGLSurfaceView {
}
