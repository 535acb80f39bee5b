// Stand-in for Play Games' LeaderboardsClient (com.google.android.gms:play-services-games): the games service
// can't be reached here, so each player's best score per board is kept in memory per process.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {

    // key: player + "/" + leaderboard id
    private static final Map<String, Long> BEST_SCORES = new HashMap<>();

    private final String player;

    LeaderboardsClient(String player) {
        this.player = player;
    }

    public void submitScore(String leaderboardId, long score) {
        Long best = BEST_SCORES.get(player + "/" + leaderboardId);
        if (best == null || score > best) {
            BEST_SCORES.put(player + "/" + leaderboardId, score);
        }
    }

    /** An Intent for the board: extra "leaderboardId", and "score" (long) when this player has one there. */
    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        final Intent intent = new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
        Long best = BEST_SCORES.get(player + "/" + leaderboardId);
        if (best != null) {
            intent.putExtra("score", (long) best);
        }
        final TaskCompletionSource<Intent> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                source.setResult(intent);
            }
        });
        return source.getTask();
    }
}
