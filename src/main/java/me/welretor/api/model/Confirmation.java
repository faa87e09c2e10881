package me.welretor.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * What the server confirms after a scored action: badges won, points awarded, the user's score
 * and the leader's score.
 */
public class Confirmation implements Serializable {

    /**
     * Bump this only when a change keeps older serialized copies from being read back.
     */
    private static final long serialVersionUID = 1L;

    private List<Badge> badges;
    private List<PointAward> pointAwards;
    private int score;
    private int leaderScore;
    private boolean isLeader;

    public List<Badge> getBadges() {
        return badges;
    }

    public List<PointAward> getPointAwards() {
        return pointAwards;
    }

    /**
     * These are primitives, so a score left unset reads as 0 rather than null.
     */
    public int getScore() {
        return score;
    }

    public int getLeaderScore() {
        return leaderScore;
    }

    public boolean isLeader() {
        return isLeader;
    }
}
