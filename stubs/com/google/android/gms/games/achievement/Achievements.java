/*
 * Stand-in for Play Games' achievements API, over achievements kept in memory: define() sets
 * them up as a console would; load, unlock and set-steps read and change them and answer through
 * the result callbacks; the board is an Intent.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Achievements {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    private final Map<String, Achievement> store = new LinkedHashMap<>();

    /** The console's part: the game's achievements, all locked. */
    public synchronized void define(Achievement... achievements) {
        store.clear();
        for (Achievement achievement : achievements) {
            store.put(achievement.getAchievementId(), achievement);
        }
    }

    public synchronized Achievement get(String id) {
        Achievement achievement = store.get(id);
        return achievement == null ? null : achievement.copy();
    }

    /**
     * The client and forceReload are ignored, so copies come from memory even with no connected
     * client, which Play Games requires.
     */
    public synchronized PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        final List<Achievement> loaded = new ArrayList<>();
        for (Achievement achievement : store.values()) {
            loaded.add(achievement.copy());
        }
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
            @Override
            public List<Achievement> getAchievements() {
                return loaded;
            }

            @Override
            public void release() {
                loaded.clear();
            }
        });
    }

    public synchronized PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
        Achievement achievement = store.get(id);
        if (achievement != null) {
            achievement.state = Achievement.STATE_UNLOCKED;
            achievement.currentSteps = achievement.getTotalSteps();
        }
        return updated(id);
    }

    public synchronized PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
        Achievement achievement = store.get(id);
        if (achievement != null && numSteps > achievement.currentSteps) {
            achievement.currentSteps = Math.min(numSteps, achievement.getTotalSteps());
            if (achievement.currentSteps == achievement.getTotalSteps()) {
                achievement.state = Achievement.STATE_UNLOCKED;
            }
        }
        return updated(id);
    }

    /**
     * The result carries no status, so an unknown id answers just as a success does, while Play
     * Games results report a status.
     */
    private static PendingResult<UpdateAchievementResult> updated(final String id) {
        return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult() {
            @Override
            public String getAchievementId() {
                return id;
            }
        });
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent(ACTION_SHOW_ACHIEVEMENTS);
    }

    public interface LoadAchievementsResult extends Result {
        List<Achievement> getAchievements();

        /** Frees the loaded achievements once they have been read. */
        void release();
    }

    public interface UpdateAchievementResult extends Result {
        String getAchievementId();
    }
}
