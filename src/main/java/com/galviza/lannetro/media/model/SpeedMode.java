package com.galviza.lannetro.media.model;

public enum SpeedMode {
}
