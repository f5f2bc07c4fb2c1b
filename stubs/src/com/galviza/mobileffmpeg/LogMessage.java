// Stand-in for mobile-ffmpeg (renamed com.galviza.mobileffmpeg): LogMessage.
package com.galviza.mobileffmpeg;

/**
 * One line of FFmpeg log output.
 */
public class LogMessage {
    private final int level;
    private final String text;

    public LogMessage(int level, String text) {
        this.level = level;
        this.text = text;
    }

    public int getLevel() {
        return level;
    }

    public String getText() {
        return text;
    }
}
