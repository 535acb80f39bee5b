// Stand-in for Play Games (com.google.android.gms:play-services-games): the games service can't be reached here,
// so leaderboards are kept in memory per process.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {

    private Games() {
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(account == null ? null : account.getEmail());
    }
}
