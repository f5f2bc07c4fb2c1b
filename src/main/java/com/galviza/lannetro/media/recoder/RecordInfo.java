package com.galviza.lannetro.media.recoder;

public class RecordInfo {
}
