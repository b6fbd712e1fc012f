package com.zaldarix.kumapara;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.achievement.Achievements;

class AchievementUpdateListenerAlt implements ResultCallback {
    final Kumapara kumapara;

    AchievementUpdateListenerAlt(Kumapara kumapara) {
        this.kumapara = kumapara;
    }

    public void onAchievementUpdated(Achievements.UpdateAchievementResult updateAchievementResult) {
    }

    /**
     * Casts without checking, so a Result of another type throws ClassCastException; the handler
     * ignores the outcome.
     */
    public void onResult(Result result) {
        onAchievementUpdated((Achievements.UpdateAchievementResult) result);
    }
}
