/*
 * Shows who liked a check-in as one line of tappable text. If the cache says the current user
 * liked it, that user's entry is moved to the front of the list returned by getLikes. Below
 * LIKE_LIMIT, likers are written as comma-separated name links, with the current user shown as the
 * "you" string. At or above the limit, the line is one count link that opens a list of all likers.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.LikeCheckIn;
import me.welretor.api.model.v2.User;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.ui.phone.UsersFragmentActivity;
import me.welretor.util.SpannableUtils;

public class CheckinLikeList extends LinearLayout {
	/**
	 * With 9 likes, every name is listed; with 10 or more, only the count link is shown.
	 */
	private static final int LIKE_LIMIT = 10;
	private TextView mUserList;
	protected User mLoggedInUser;
	private Context mContext;	
	protected int mLinkTextColor;
	
	public CheckinLikeList(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		
		mLinkTextColor = me.welretor.ui.util.UIUtils.getPrimaryColor(mContext);		
		
		this.setOrientation(HORIZONTAL);
		
		LayoutInflater.from(context).inflate(R.layout.checkin_like_list, this, true);
		
		mUserList = (TextView) this.findViewById(R.id.checkin_like_list_users);
		
		mLoggedInUser = StateManager.getUser(mContext);
	}
	
	public void setInfo(ActivityFeedItem activity, String activityGroupId) {
		// A null list throws in both branches below, through the loop or through size().
		List<LikeCheckIn> likeList = activity.getLikes();
		
		CharSequence spanText = "";
		
		boolean isLiked = UserContextCacheImpl.getInstance().isLiked(activity);
		
		if (isLiked) {
			// There are so few users in the list, brute force it
			int i = 0;
			int moveUserPos = -1;
			for (LikeCheckIn likedUser : likeList) {
				if (likedUser.getUser().getId().equals(mLoggedInUser.getId())) {
					moveUserPos = i;
					break;
				}
				i++;
			}
			
			// A value of 0 means the user is already first, and -1 means not found; both skip the
			// move. For example, [A, B, me] becomes [me, A, B].
			if (moveUserPos > 0) {
				//Move the user to the front of the list to be first in the comma separated list of likes
				LikeCheckIn user = likeList.remove(moveUserPos);
				likeList.add(0, user);
			}
		}
		
		if (likeList.size() < LIKE_LIMIT) {
			for (int i = 0; i < likeList.size(); i++) {
				LikeCheckIn like = likeList.get(i);
				Spannable span;
				
				if (like.getUser().getId().equals(mLoggedInUser.getId())) {
					span = SpannableUtils.createSpannableUsernameString(mContext, mContext.getString(R.string.you), like.getUser().getId(), activityGroupId, mLinkTextColor);
				}
				else {
					span = SpannableUtils.createSpannableUsernameString(mContext, like.getUser().createFullUserNameString(), like.getUser().getId(), activityGroupId, mLinkTextColor);
				}
				
				// A separator goes before every entry but the first, coloured like the links,
				// giving text such as "You, A, B".
				if (i > 0) {
					SpannableString comma = new SpannableString(", ");
					comma.setSpan(new ForegroundColorSpan(mLinkTextColor), 0, comma.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanText = TextUtils.concat(spanText, comma, span);
				}
				else {
					spanText = TextUtils.concat(spanText, span);
				}
			}
		}
		else {
			List<String> userIds = new ArrayList<String>();
			for (LikeCheckIn like : likeList) {
				userIds.add(like.getUser().getId());
			}
			spanText = createUserListSpan(userIds, mLinkTextColor);
		}
		
		mUserList.setText(spanText);
		// Without LinkMovementMethod the clickable spans would not respond to taps.
		mUserList.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	private SpannableString createUserListSpan(final List<String> userIds, final int linkColor) {
		// The count is formatted into the num_users_like string, and the whole string becomes one
		// link.
		String linkText = getContext().getString(R.string.num_users_like, userIds.size());
		SpannableString spanString = new SpannableString(linkText);
		
		ClickableSpan countSpan = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(linkColor);
				ds.setTypeface(Typeface.DEFAULT);
			}
			
			@Override
			public void onClick(View widget) {
				// The captured ids keep the list order, so the current user, when moved, comes
				// first.
				Intent intent = UsersFragmentActivity.createUserListIntent(CheckinLikeList.this.getContext(), userIds);
		        CheckinLikeList.this.getContext().startActivity(intent);     
			}
		};
		
		spanString.setSpan(countSpan, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return spanString;
	}
}
