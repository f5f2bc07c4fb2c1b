package com.galviza.lannetro.duet.decode;

public class MediaMusicDecode {
}
