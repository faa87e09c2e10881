/*
 * Shows one poll as a list of rows and switches between voting and results. onCreate reads the
 * poll from the intent and fills the list through showOptions. canVote picks the mode: rows are
 * option names while the poll is open and unanswered, and names with vote counts otherwise. A tap
 * on an option calls vote, which sends the answer to the server. On success it records the answer
 * locally, takes the server's counts, stores the updated poll through the content provider and
 * redraws the rows, which now show results.
 */
package me.welretor.ui.poll;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.PollOption;
import me.welretor.api.model.v2.Poll;
import me.welretor.api.model.v2.PollResponses;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.service.RemoteContentHandler;
import me.welretor.util.DDLog;

/**
 * One poll: while it is open and the user has not voted, a tap on an option votes; otherwise each option shows
 * its count of votes.
 */
public class PollFragmentActivity extends BaseFragmentActivity {
    /**
     * Extra key under which createIntent puts the serialized poll and onCreate reads it back.
     */
    private static final String POLL = "poll";

    /**
     * The poll on screen; vote replaces its responses with the server's, so showOptions and
     * countFor see the new counts.
     */
    private Poll mPoll;
    private ArrayAdapter<String> mAdapter;

    public static Intent createIntent(Context context, Poll poll) {
        Intent intent = new Intent(context, PollFragmentActivity.class);
        intent.putExtra(POLL, poll);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poll_activity);
        mPoll = (Poll) getIntent().getSerializableExtra(POLL);
        ((TextView) findViewById(R.id.poll_name)).setText(mPoll.getName());
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView options = (ListView) findViewById(R.id.poll_options);
        options.setAdapter(mAdapter);
        // Rows are built in the order of mPoll.getOptions(), so position indexes that list
        // directly; once the poll is closed or answered, a tap does nothing.
        options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (canVote()) {
                    vote(mPoll.getOptions().get(position).getId());
                }
            }
        });
        showOptions();
    }

    private boolean canVote() {
        // Open means the end date lies after the current time; the local user cache, not the
        // server, decides whether this user has already answered.
        return mPoll.getEndDate().after(new Date()) && !UserContextCacheImpl.getInstance().hasAnsweredPoll(mPoll.getId());
    }

    private void showOptions() {
        boolean results = !canVote();
        List<String> rows = new ArrayList<String>();
        for (PollOption option : mPoll.getOptions()) {
            // In results mode each row is poll_option_votes filled with the option name and its
            // count, e.g. an option with 12 votes gives its name and 12.
            rows.add(results ? getString(R.string.poll_option_votes, option.getName(), countFor(option.getId()))
                    : option.getName());
        }
        mAdapter.clear();
        mAdapter.addAll(rows);
    }

    private int countFor(String optionId) {
        // Linear search of the responses by option id; missing responses, a missing option list or
        // no matching id all give 0.
        PollResponses responses = mPoll.getResponses();
        if (responses != null && responses.getOptions() != null) {
            for (PollResponses.PollResponseOption option : responses.getOptions()) {
                if (optionId.equals(option.getOptionId())) {
                    return option.getCount();
                }
            }
        }
        return 0;
    }

    private void vote(final String optionId) {
        ServerApi.answerPoll(mPoll.getId(), optionId, new NetworkRequestCallBack<Poll>() {
            @Override
            protected void handleResponse(ApiResponse<Poll> apiResponse) {
                // The answer is stored first, so canVote turns false and the rows switch to counts
                // even when the server returns no poll.
                UserContextCacheImpl.getInstance().storePollAnswer(mPoll.getId(), optionId);
                Poll poll = apiResponse.getValue();
                if (poll != null) {
                    mPoll.setResponses(poll.getResponses());
                    try {
                        // Saves the updated poll through the content provider; a failure is only
                        // logged and the screen still shows the new counts.
                        getContentResolver().applyBatch(getString(R.string.provider_authority),
                                new ArrayList<>(new RemoteContentHandler().parseSinglePoll(mPoll)));
                    } catch (Exception e) {
                        DDLog.e("PollFragmentActivity", e.getMessage(), e);
                    }
                }
                showOptions();
            }

            @Override
            protected void handleServerError(ResponseException e) {
                // Nothing is stored on a server error, so the options stay tappable and the user
                // can try again.
                Toast.makeText(PollFragmentActivity.this, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
