package com.galviza.lannetro.media.audio;

public class AudioParams {
}
