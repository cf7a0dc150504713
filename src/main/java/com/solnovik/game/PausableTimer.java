package com.solnovik.game;

/**
 * 自定义可停定时器
 */
public final class PausableTimer {
    //斗地主
    private long duration = 2000;   //默认2000ms
    private long startTime;     //进入 running 状态的时间
    private long accumulated;       //计时基准时间
    private boolean running;        //为 true 时剩余时间保持不变

    public PausableTimer() {
        start();
    }

    /**
     * 重置计时，并置为 running 状态
     */
    public final void start() {
        this.running = true;
        // Both bases are set to now so elapsed time starts at zero.
        accumulated = startTime = System.currentTimeMillis();
    }

    /**
     * 结束 running 状态，并将 running 期间的时长计入基准时间
     */
    public final void pause() {
        if (running) {
            running = false;

            // Counts time spent while running, so a later start or pause adds it to the base.
            accumulated += (System.currentTimeMillis() - startTime);
        }
    }

    /**
     * 得到计时总持续时间
     *
     * @return 计时持续时间
     */
    public final long getDuration() {
        return duration;
    }

    /**
     * 判断当前是否处于 running 状态
     *
     * @return 是否处于 running 状态
     */
    public final boolean isRunning() {
        return running;
    }

    /**
     * 得到当前定时器剩余的时间
     *
     * @return 剩余时间，不小于 0
     */
    public final long getRemaining() {
        long _currentTime = System.currentTimeMillis();
        // While running, the two running terms cancel, so remaining stays frozen; after pause,
        // e.g. duration 2000 with 500 ms elapsed, it counts down from 1500.
        long remaining = duration - _currentTime + accumulated + (running ? (_currentTime - startTime) : 0);
        return remaining <= 0 ? 0 : remaining;
    }
}
