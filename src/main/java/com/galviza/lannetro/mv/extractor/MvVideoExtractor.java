package com.galviza.lannetro.mv.extractor;

public class MvVideoExtractor {
}
