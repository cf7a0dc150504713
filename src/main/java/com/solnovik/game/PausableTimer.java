package com.solnovik.game;

/**
 * 自定义可停定时器
 */
public final class PausableTimer {
    //斗地主
    private long duration = 2000;   //默认2000ms
    private long startTime;     //进入 paused 状态的时间
    private long accumulated;       //计时基准时间
    private boolean paused;        //为 true 时剩余时间保持不变

    public PausableTimer() {
        start();
    }

    /**
     * 重置计时，并置为 paused 状态
     */
    public final void start() {
        this.paused = true;
        // Both bases are set to now so elapsed time starts at zero.
        accumulated = startTime = System.currentTimeMillis();
    }

    /**
     * 结束 paused 状态，并将 paused 期间的时长计入基准时间
     */
    public final void resume() {
        if (paused) {
            paused = false;

            // Counts time spent while paused, so a later start or resume adds it to the base.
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
     * 判断当前是否处于 paused 状态
     *
     * @return 是否处于 paused 状态
     */
    public final boolean isPaused() {
        return paused;
    }

    /**
     * 得到当前定时器剩余的时间
     *
     * @return 剩余时间，不小于 0
     */
    public final long getRemaining() {
        long _currentTime = System.currentTimeMillis();
        // While paused, the two paused terms cancel, so remaining stays frozen; after resume,
        // e.g. duration 2000 with 500 ms elapsed, it counts down from 1500.
        long remaining = duration - _currentTime + accumulated + (paused ? (_currentTime - startTime) : 0);
        return remaining <= 0 ? 0 : remaining;
    }
}
