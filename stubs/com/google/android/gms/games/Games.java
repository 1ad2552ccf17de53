package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play Games, which needs Google Play services: a games client for popups, and
 * leaderboards that keep each board's best score.
 */
public final class Games {
    /**
     * The view that Play Games popups are drawn over, once a client has set one.
     */
    public static View viewForPopups;
    private static final Map<String, Long> bestScores = new HashMap<String, Long>();

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient();
    }

    public static class GamesClient {
        public void setViewForPopups(View view) {
            viewForPopups = view;
        }
    }

    public static class LeaderboardsClient {
        public void submitScore(String leaderboardId, long score) {
            Long best = bestScores.get(leaderboardId);
            // Keeps the higher score for every board, while the real service honours boards where
            // lower is better.
            if (best == null || score > best) {
                bestScores.put(leaderboardId, score);
            }
        }

        /**
         * The leaderboard screen's intent carries the board id and its best score.
         */
        public Task<Intent> getLeaderboardIntent(String leaderboardId) {
            return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD")
                    .putExtra("leaderboard", leaderboardId)
                    .putExtra("score", bestScores.get(leaderboardId)));
        }
    }
}
