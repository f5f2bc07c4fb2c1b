/*
 * Each mode carries an int code equal to its position in the declaration.
 */
package com.galviza.mctranscoder;

/**
 * 视频显示模式，区别于我们去拉伸视频的模式，更多是指，在视频宽高有黑边的情况下，对视频的处理方式
 */
public enum VideoDisplayMode {
    /**
     *
     * 视频能看见完整的画面，但是宽高可能会有黑边
     */
    SCALE(0),
    /**
     * 视频完全填充整个输出尺寸，可能只看见有部分画面
     *  不需要填充
     */
    FILL(1);

    private int displayMode;

    VideoDisplayMode(int displayMode){
        this.displayMode = displayMode;
    }

    public int getDisplayMode(){
        return this.displayMode;
    }

    /**
     * Indexes values() directly, so 0 gives SCALE, 1 gives FILL, and any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static VideoDisplayMode valueOf(int value) {
        return values()[value];
    }
}
