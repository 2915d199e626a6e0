/*
 * The period a leaderboard summary covers: the scores submitted this week, this month or ever.
 */
package com.brasavo.smarty.sdk;

public enum LeaderboardSummaryType {
    WEEKLY,
    MONTHLY,
    OVERALL
}
