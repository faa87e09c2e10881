package me.welretor.api.model.v2;

/**
 * The option the user chose in a poll (user dump "PollResponses").
 */
public class UserPollResponse extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String pollId;
    private String optionId;

    public UserPollResponse() {
    }

    /**
     * One object holds one chosen option. Several choices in one poll need several objects.
     */
    public UserPollResponse(String pollId, String optionId) {
        this.pollId = pollId;
        this.optionId = optionId;
    }

    public String getPollId() {
        return pollId;
    }

    public String getOptionId() {
        return optionId;
    }
}
