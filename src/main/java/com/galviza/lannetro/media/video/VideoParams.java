package com.galviza.lannetro.media.video;

public class VideoParams {
}
