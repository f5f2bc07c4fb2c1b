package com.galviza.lannetro.media.utils;

public class FileUtil {
}
