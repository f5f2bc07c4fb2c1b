// Stand-in for mobile-ffmpeg (renamed com.galviza.mobileffmpeg): Config.
package com.galviza.mobileffmpeg;

/**
 * Holds the statistics of the last command and the callback that receives them.
 */
public class Config {
    private static volatile StatisticsCallback statisticsCallback;
    private static Statistics lastReceivedStatistics = new Statistics();

    private Config() {
    }

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    public static synchronized void resetStatistics() {
        lastReceivedStatistics = new Statistics();
    }

    public static synchronized Statistics getLastReceivedStatistics() {
        return lastReceivedStatistics;
    }

    /** Called by FFmpeg for every progress line it reads from the running command. */
    static void statistics(int frameNumber, float fps, long size, int time, double bitrate, double speed) {
        Statistics statistics;
        synchronized (Config.class) {
            statistics = lastReceivedStatistics;
            statistics.setVideoFrameNumber(frameNumber);
            statistics.setVideoFps(fps);
            statistics.setSize(size);
            statistics.setTime(time);
            statistics.setBitrate(bitrate);
            statistics.setSpeed(speed);
        }
        StatisticsCallback callback = statisticsCallback;
        if (callback != null) {
            callback.apply(statistics);
        }
    }
}
