package com.galviza.lannetro.camera.camera;

/**
 * Exposure compensation steps, as the camera parameter "exposure-compensation" takes them.
 */
public enum Exposure {
    MINUS_2("-2"), MINUS_1("-1"), AUTO("0"), PLUS_1("1"), PLUS_2("2");

    private final String value;

    Exposure(String value) {
        this.value = value;
    }

    public String asString() {
        return value;
    }
}
