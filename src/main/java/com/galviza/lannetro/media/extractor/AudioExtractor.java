package com.galviza.lannetro.media.extractor;

public class AudioExtractor {
}
