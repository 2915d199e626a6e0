/*
 * Checks that UnanimousVoting tells its listener only when the combined vote changes. One voter is
 * set directly, and one is read from a flag at each count.
 */
package com.brasavo.smarty.sdk.internal.utils;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class UnanimousVotingTest {

    @Test
    public void winsOnlyWhileEveryVoterAgreesAndTellsEachChange() {
        UnanimousVoting voting = new UnanimousVoting();
        UnanimousVoting.ImpatientVoter user = voting.new ImpatientVoter(false);
        final boolean[] connected = {true};
        List<Boolean> heard = new ArrayList<>();
        voting.addVoter(user);
        voting.addVoter(() -> connected[0]);
        voting.setListener(heard::add);

        // Counting while the user votes false adds nothing. From here setVote recounts by itself:
        // true, a repeated true ignored, false when disconnected, true on reconnect, false when
        // the user withdraws.
        voting.requestVoteCounting();
        user.setVote(true);
        user.setVote(true);
        connected[0] = false;
        voting.requestVoteCounting();
        connected[0] = true;
        voting.requestVoteCounting();
        user.setVote(false);

        assertEquals(asList(true, false, true, false), heard);
    }
}
