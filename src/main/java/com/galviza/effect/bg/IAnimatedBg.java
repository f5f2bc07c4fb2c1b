package com.galviza.effect.bg;

/**
 *  动图背景的接口
 */
public interface IAnimatedBg {

    /**
     * 只适合短时间时间调用,别用于连续重复进出页面尝试(初始化需要时耗)
     * @param pathDesc gif文件或序列帧顶级目录,跟随不同实现类
     * @param listener buitmap对象
     */
    void start(String pathDesc, AbstractAnimBackgroud.OnBackgroundBitmapAvailableListener listener);

    void setSpeed(float speed);

    void stop();

    int getState();

    /**
     * 务必在不用的时候调用
     */
    void release();

}
