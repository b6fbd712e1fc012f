/* Stand-in for Play Games' entry point: the API and scope names, and the achievements API. */
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;

public final class Games {
    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
    public static final Achievements Achievements = new Achievements();
}
