/*
 * Shows a check-in as a list whose first row is a header for the feed item and whose later rows
 * are comments, each with an avatar, name, time, sync status and tag-highlighted text. The
 * constructor builds its own list, mItems, with a placeholder at index 0 for the header. When the
 * item has a photo comment, it adds an entry at index 1 holding the item's notes. getCount,
 * getItem, getPosition, add and remove all work on mItems, so row positions follow that list and
 * not the one passed to the superclass.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.CheckinComment;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DateUtils;
import me.welretor.util.MetadataTagListHelper;
import me.welretor.views.CircularPersonView;
import me.welretor.views.SyncStatusView;
import me.welretor.views.activityfeed.CheckinInfoHeaderView;

public class CheckinDetailsAdapter extends ArrayAdapter<CheckinComment> {

    private Context mContext;
    private ActivityFeedItem mActivityFeedItem;
    private LayoutInflater mLayoutInflater;
    private CheckinInfoHeaderView mCheckinInfoHeaderView;
    /**
     * Rows in display order: the header placeholder, the optional notes entry, then the item's
     * comments; a null comment list leaves only the added rows.
     */
    private List<CheckinComment> mItems;
    protected int mLinkTextColor;

    public CheckinDetailsAdapter(Context context, ActivityFeedItem item) {
        super(context, 0, item.getComments());

        mContext = context;
        mItems  = new ArrayList<>();
        if (item.getComments() != null) {
            mItems.addAll(item.getComments());
        }
        // Index 0 is never drawn as a comment, because getView builds the header for position 0.
        // Example: three comments give four rows, or five with the notes entry.
        mItems.add(0, new CheckinComment());
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mActivityFeedItem = item;
        mLinkTextColor = UIUtils.getPrimaryColor(mContext);
        // The notes entry goes at index 1, after the placeholder, so it shows above the real
        // comments; its user and tags come from the item's source and metadata tags.
        if (item.hasPhotoComment()){
            // make fake comment with the notes
            CheckinComment comment = new  CheckinComment();
            comment.setUser(item.getSource());
            comment.setMetadataTags(item.getMetadataTags());
            comment.setComments(item.getNotes());
            mItems.add(1, comment);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        //We don't need view recycling here so we can just create a new view
        if(position == 0){
            v = mLayoutInflater.inflate(R.layout.checkin_details_list_header, null);
            mCheckinInfoHeaderView = (CheckinInfoHeaderView)v.findViewById(R.id.checkin_info_header);
            mCheckinInfoHeaderView.setInfo(mActivityFeedItem, true);
        }else{
            final CheckinComment comment = mItems.get(position);
            if (comment != null) {
                v = mLayoutInflater.inflate(R.layout.checkin_details_list_item, null);
                setupListItemView(v, comment);
            }
        }
        return v;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public CheckinComment getItem(int position) {
        return mItems.get(position);
    }

    private void setupListItemView(View v,final CheckinComment comment){
        final CircularPersonView userImage = (CircularPersonView) v.findViewById(R.id.activity_info_userImg);
        final TextView dateText = (TextView) v.findViewById(R.id.activity_info_timestamp);
        final TextView activityItemTitleTextView = (TextView) v.findViewById(R.id.activity_info_user_name_txt);
        final TextView activityItemSubtitleView = (TextView) v.findViewById(R.id.activity_info_subtitle);
        SyncStatusView commentError = (SyncStatusView) v.findViewById(R.id.comment_error);

        userImage.setData(comment.getUser());

        // A comment with no update time gets an empty timestamp instead of a formatted one.
        if(comment.getUpdated() == null){
            dateText.setText("");
        } else {
            dateText.setText(DateUtils.getDisplayTimeForActivityFeed(comment.getUpdated()));
        }

        commentError.setSyncState(comment.getSyncState());

        // The comment must have a user: its name here and its id in the avatar click handler are
        // read without a null check.
        activityItemTitleTextView.setText(comment.getUser().getName());

        // Create a SpannableString with the comment text
        SpannableString str = new SpannableString(comment.getComments());

        UIUtils.getPrimaryColor(mContext);

        // Highlight the metadata tags in the primary color
        MetadataTagListHelper metadataTagListHelper = new MetadataTagListHelper(comment.getMetadataTags());
        // The helper returns a new spannable with the comment's tags colored in the primary color,
        // and that result replaces str before it is shown.
        str = metadataTagListHelper.createMetadataTagListSpannableString(mContext, str, UIUtils.getPrimaryColor(mContext));

        activityItemSubtitleView.setText(str);
        activityItemSubtitleView.setLinkTextColor(mLinkTextColor);
        // LinkMovementMethod lets clickable spans in the subtitle respond to taps, and
        // mLinkTextColor colors any link spans.
        activityItemSubtitleView.setMovementMethod(LinkMovementMethod.getInstance());

        // Tapping the avatar opens that commenter's profile and passes the feed item's activity id
        // along.
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profileIntent = ProfileDisplayFragmentActivity.createProfileActivityIntent(comment.getUser().getId(), mContext, mActivityFeedItem.getActivityId());
                mContext.startActivity(profileIntent);
            }
        });

    }

    @Override
    public void remove(CheckinComment object) {
        // Removal uses getPosition's id match, so a different instance with the same id removes
        // the stored entry; an unmatched item leaves the list as it is.
        int pos = getPosition(object);
        if (pos != -1) {
            mItems.remove(pos);
        }
    }

    @Override
    public int getPosition(CheckinComment item) {
        for(int i=0; i<mItems.size(); i++){
            // An item without an id, such as a comment not yet synced, matches only itself, never
            // the header placeholder or the notes entry.
            if(item.getId() == null ? item == mItems.get(i) : item.getId().equals(mItems.get(i).getId())){
                return i;
            }
        }
        return -1;
    }

    @Override
    public void add(CheckinComment object) {
        mItems.add(object);
    }

}
