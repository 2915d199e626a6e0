/*
 * Wins only while every voter votes true. The votes are read when counting is requested, and the
 * listener hears the result each time it changes (it starts as not winning).
 */
package com.brasavo.smarty.sdk.internal.utils;

import java.util.ArrayList;
import java.util.List;

public class UnanimousVoting {

    public interface Voter {
        boolean getVote();
    }

    public interface Listener {
        void onVotingChanged(boolean winning);
    }

    /**
     * A voter holding its vote, which asks for a count as soon as its vote is set.
     */
    public class ImpatientVoter implements Voter {
        private boolean vote;

        public ImpatientVoter(boolean vote) {
            this.vote = vote;
        }

        @Override
        public boolean getVote() {
            return vote;
        }

        public void setVote(boolean vote) {
            this.vote = vote;
            requestVoteCounting();
        }
    }

    private final List<Voter> voters = new ArrayList<>();
    private Listener listener;
    private boolean winning;

    public void addVoter(Voter voter) {
        voters.add(voter);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void requestVoteCounting() {
        boolean result = true;
        for (Voter voter : voters) {
            result = result && voter.getVote();
        }
        if (result != winning) {
            winning = result;
            if (listener != null) {
                listener.onVotingChanged(winning);
            }
        }
    }
}
