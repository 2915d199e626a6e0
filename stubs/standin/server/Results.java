/*
 * Part of the stand-in for the game's server: leaderboards and match history. The server is set up
 * with its leaderboards (addLeaderboard: identifier and title); users submit scores to them, each
 * kept with its date. A summary ranks each user's best score among those submitted this week (from
 * Monday, UTC), this month or ever, the earlier first on equal scores: the top places (the
 * podium), then the places around the asking user, gapIndex marking the first of those when they
 * do not follow the podium, and the asking user's index. rankPercentage is the rank as the top
 * percentage of all places, rounded up. A match starts with its players when their game does
 * (startMatch); each player reports a win or loss with a score, and the match lasts until the
 * last report; a player who never reports is listed as a loser with score 0. The history lists
 * the asking user's reported matches, newest first, page by page. Users are sent as Buddies'
 * userInfo.
 */
package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Results {
    private static class Score {
        final Account account;
        final long score;
        final long date = System.currentTimeMillis();

        Score(Account account, long score) {
            this.account = account;
            this.score = score;
        }
    }

    private static class Match {
        final long date = System.currentTimeMillis();
        long end;
        /** Each player's {winner, score}, null until reported. */
        final Map<Account, ISFSObject> results = new LinkedHashMap<>();
    }

    private final GameServer server;
    private final Map<String, String> titles = new HashMap<>();
    private final Map<String, List<Score>> scores = new HashMap<>();
    private final List<Match> matches = new ArrayList<>();

    Results(GameServer server) {
        this.server = server;
        server.handle("leaderboard.submitScore", this::submitScore);
        server.handle("leaderboard.getSummary", this::getSummary);
        server.handle("matchHistory.report", this::report);
        server.handle("matchHistory.get", this::getHistory);
    }

    /** Sets up a leaderboard. */
    public void addLeaderboard(String identifier, String title) {
        server.execute(() -> {
            titles.put(identifier, title);
            scores.put(identifier, new ArrayList<>());
        });
    }

    /** Starts a match of these users (a game room starting to play). */
    public void startMatch(String... userNames) {
        server.execute(() -> startMatch(Arrays.stream(userNames).map(server.accounts::get).collect(Collectors.toList())));
    }

    /** On the server's thread. */
    void startMatch(List<Account> players) {
        Match match = new Match();
        for (Account player : players) {
            match.results.put(player, null);
        }
        matches.add(match);
    }

    private void submitScore(Request request) {
        List<Score> list = scores.get(request.params.getUtfString("identifier"));
        if (list == null) {
            request.fail("leaderboard.identifier.unknown", null, "identifier");
            return;
        }
        list.add(new Score(request.account(), request.params.getLong("score")));
        request.reply(new SFSObject());
    }

    private void getSummary(Request request) {
        String identifier = request.params.getUtfString("identifier");
        if (!titles.containsKey(identifier)) {
            request.fail("leaderboard.identifier.unknown", null, "identifier");
            return;
        }
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        String type = request.params.getUtfString("type");
        long since = type.equals("OVERALL") ? 0 : (type.equals("WEEKLY") ? today.with(DayOfWeek.MONDAY)
                : today.withDayOfMonth(1)).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        Map<Account, Score> best = new LinkedHashMap<>();
        for (Score score : scores.get(identifier)) {
            Score kept = best.get(score.account);
            if (score.date >= since && (kept == null || score.score > kept.score)) {
                best.put(score.account, score);
            }
        }
        List<Score> places = new ArrayList<>(best.values());
        places.sort(Comparator.comparingLong((Score score) -> -score.score).thenComparingLong(score -> score.date));

        int podium = Math.min(request.params.getInt("podiumSize"), places.size());
        int surrounding = request.params.getInt("surroundingSize");
        int me = places.indexOf(best.get(request.account()));
        int from = me < 0 ? podium : Math.max(0, me - surrounding);
        int to = me < 0 ? podium : Math.min(places.size(), me + surrounding + 1);
        ISFSObject summary = new SFSObject();
        summary.putUtfString("title", titles.get(identifier));
        ISFSArray leaders = new SFSArray();
        if (from <= podium) {
            from = 0;
        } else {
            addLeaders(leaders, places, 0, podium);
            summary.putInt("gapIndex", podium);
        }
        if (me >= 0) {
            summary.putInt("myselfIndex", leaders.size() + me - from);
        }
        addLeaders(leaders, places, from, Math.max(podium, to));
        summary.putSFSArray("leaders", leaders);
        request.reply(summary);
    }

    private void addLeaders(ISFSArray leaders, List<Score> places, int from, int to) {
        for (int i = from; i < to; i++) {
            ISFSObject leader = new SFSObject();
            leader.putInt("rank", i + 1);
            leader.putInt("rankPercentage", ((i + 1) * 100 + places.size() - 1) / places.size());
            leader.putLong("score", places.get(i).score);
            leader.putSFSObject("user", server.buddies.userInfo(places.get(i).account));
            leaders.addSFSObject(leader);
        }
    }

    private void report(Request request) {
        for (int i = matches.size() - 1; i >= 0; i--) {
            Match match = matches.get(i);
            if (match.results.containsKey(request.account()) && match.results.get(request.account()) == null) {
                ISFSObject result = new SFSObject();
                result.putBool("winner", request.params.getBool("winner"));
                result.putLong("score", request.params.getLong("score"));
                match.results.put(request.account(), result);
                match.end = System.currentTimeMillis();
                request.reply(new SFSObject());
                return;
            }
        }
        request.fail("request.invalid_params", null, null);
    }

    private void getHistory(Request request) {
        List<Match> mine = new ArrayList<>();
        for (int i = matches.size() - 1; i >= 0; i--) {
            if (matches.get(i).end > 0 && matches.get(i).results.containsKey(request.account())) {
                mine.add(matches.get(i));
            }
        }
        int limit = request.params.getInt("limit");
        int from = Math.min(mine.size(), request.params.getInt("page") * limit);
        ISFSArray page = new SFSArray();
        for (Match match : mine.subList(from, Math.min(mine.size(), from + limit))) {
            ISFSObject record = new SFSObject();
            record.putLong("date", match.date);
            record.putInt("duration", (int) ((match.end - match.date) / 1000));
            ISFSArray players = new SFSArray();
            for (Map.Entry<Account, ISFSObject> entry : match.results.entrySet()) {
                ISFSObject player = new SFSObject();
                player.putSFSObject("user", server.buddies.userInfo(entry.getKey()));
                player.putBool("winner", entry.getValue() != null && entry.getValue().getBool("winner"));
                player.putLong("score", entry.getValue() != null ? entry.getValue().getLong("score") : 0);
                players.addSFSObject(player);
            }
            record.putSFSArray("players", players);
            page.addSFSObject(record);
        }
        ISFSObject history = new SFSObject();
        history.putSFSArray("matches", page);
        history.putInt("total", mine.size());
        request.reply(history);
    }
}
