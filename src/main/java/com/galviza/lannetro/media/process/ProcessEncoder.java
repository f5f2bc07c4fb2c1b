package com.galviza.lannetro.media.process;

public class ProcessEncoder {
}
