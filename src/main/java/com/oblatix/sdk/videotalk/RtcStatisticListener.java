package com.oblatix.sdk.videotalk;

import com.oblatix.sdk.videotalk.statistics.ERTCMainStat;

public interface RtcStatisticListener {
    void onMainStatistics(ERTCMainStat mainStat);
}
