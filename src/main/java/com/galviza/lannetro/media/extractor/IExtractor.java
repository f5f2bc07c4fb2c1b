package com.galviza.lannetro.media.extractor;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface IExtractor {

    /**
     * Format of the track being read.
     */
    MediaFormat getFormat();

    /**
     *读取缓冲区数据
     * @param byteBuffer
     * @return >0 - 已经读取到的数据。
     * == 0 - 已经读到了文件末尾。
     *  < 0 - 有错误发生。
     */
    int readBuffer(ByteBuffer byteBuffer);

    /**
     * Timestamp of the sample most recently read.
     */
    long getCurrentTimestamp();

    /**
     *重置读取时间并且返回当前时间戳
     * @param pos
     * @return
     */
    long seek(long pos);

    /**
     *停止读取
     */
    void stop();

    /**
     * Index of the selected track.
     */
    int getTrack();

    /**
     * 设置开始位置
     */
    void setStartPosition(long offset);

    /**
     * Flags of the current sample.
     */
    long getSampleFlag();
}
