/*
 * Reports call statistics to a listener from a background Timer. startMainStat builds a new Timer
 * with two tasks. One runs every interval seconds, stamps the end time on mainStat and passes it
 * to the listener. The other checks every 2 seconds whether accuRemoteVideoTime raised a flag and,
 * if so, clears it and adds remote-video time. stopMainStat cancels the timer and sends one last
 * report.
 */
package com.oblatix.sdk.videotalk.meeting;

import com.oblatix.sdk.videotalk.RtcStatisticListener;
import com.oblatix.sdk.videotalk.statistics.ERTCMainStat;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseEZRtc {
    protected int interval;

    private TimerTask timerTaskMain;

    private TimerTask timerTaskVideo;

    /**
     * Set on the caller's thread and cleared on the Timer thread; several calls within one
     * 2-second tick count only once.
     */
    private volatile boolean videoFlag;

    protected ERTCMainStat mainStat;

    protected RtcStatisticListener rtcStatisticListener;

    private Timer timer;

    private void initTimerAndTask() {
        timer = new Timer();
        timerTaskMain = new TimerTask() {
            @Override
            public void run() {
                if (mainStat == null) {
                    return;
                }
                mainStat.updateEndTime();
                if (rtcStatisticListener != null && mainStat != null) {
                    rtcStatisticListener.onMainStatistics(mainStat);
                }
            }
        };

        timerTaskVideo = new TimerTask() {
            @Override
            public void run() {
                if (videoFlag && mainStat != null) {
                    videoFlag = false;
                    mainStat.accuRemoteVideoTime();
                }
            }
        };
    }

    public void accuRemoteVideoTime() {
        videoFlag = true;
    }

    public void exitRoom() {
        if (mainStat != null) {
            mainStat.exit();
        }
    }

    /**
     * Set the statistic sending interval.
     * */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * Set the statistic listener.
     * */
    public final void setStatisticListener(RtcStatisticListener rtcStatisticListener) {
        this.rtcStatisticListener = rtcStatisticListener;
    }

    public void startMainStat(int interval) {
        // Zero or negative falls back to 60 s; 5 gives a first report after 5000 ms, then one
        // every 5000 ms.
        if (interval <= 0) {
            interval = 60;
        }

        // A cancelled Timer can't be reused and a TimerTask can't be scheduled twice, so both
        // tasks are rebuilt on every start.
        if (timer != null) {
            timer.cancel();
        }
        initTimerAndTask();
        timer.schedule(timerTaskMain, interval * 1000, interval * 1000);
        timer.schedule(timerTaskVideo, 2000, 2000);
    }

    public void stopMainStat() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        videoFlag = false;

        if (rtcStatisticListener != null && mainStat != null) {
            rtcStatisticListener.onMainStatistics(mainStat);
        }
    }
}
