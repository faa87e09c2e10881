/*
 * Fills a list with poll cards: setData replaces the polls, and getView binds each one to a
 * recycled or newly inflated card tagged for "polls" tracking.
 */
package me.welretor.ui.poll;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import me.welretor.api.model.v2.Poll;
import me.welretor.ui.cards.PollCard;

/**
 * One PollCard a poll.
 */
public class PollListAdapter extends ArrayAdapter<Poll> {

    private final int mLayoutResource;

    public PollListAdapter(Context context, int layoutResource) {
        super(context, layoutResource);
        mLayoutResource = layoutResource;
    }

    public void setData(List<Poll> polls) {
        clear();
        // A null list leaves the adapter empty.
        if (polls != null) {
            for (Poll poll : polls) {
                add(poll);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the root of mLayoutResource to be a PollCard; a recycled view is
        // rebound instead of being inflated again.
        PollCard card = (PollCard) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(mLayoutResource, parent, false));
        card.setTrackerViewSet("polls");
        card.setPoll(getItem(position));
        return card;
    }
}
