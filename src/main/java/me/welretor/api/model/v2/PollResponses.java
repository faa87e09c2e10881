package me.welretor.api.model.v2;

import java.io.Serializable;
import java.util.List;

/**
 * How a poll was answered: the number of responses, the latest responders and the count of each
 * option (the option counts are kept as JSON in poll.poll_response_options).
 */
public class PollResponses implements Serializable {

    /**
     * PollResponses is Serializable; changing the fields without changing this id stops old
     * serialized copies from being read back.
     */
    private static final long serialVersionUID = 1L;

    private int count;
    private List<User> recentUsers;
    /**
     * One entry per counted option. The entries are tied to poll options only through optionId.
     */
    private List<PollResponseOption> options;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<User> getRecentUsers() {
        return recentUsers;
    }

    public List<PollResponseOption> getOptions() {
        return options;
    }

    public void setOptions(List<PollResponseOption> options) {
        this.options = options;
    }

    /**
     * The number of responses that chose one option.
     */
    public static class PollResponseOption implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * This is the same kind of option id that a UserPollResponse keeps for the user's own
         * choice.
         */
        private String optionId;
        private int count;

        public String getOptionId() {
            return optionId;
        }

        public int getCount() {
            return count;
        }
    }
}
