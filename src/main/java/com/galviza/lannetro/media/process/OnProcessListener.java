package com.galviza.lannetro.media.process;

public interface OnProcessListener {
}
