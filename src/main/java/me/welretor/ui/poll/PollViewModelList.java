/*
 * Turns rows of the poll query into Poll objects plus a status telling the list whether to show
 * them. The cursor constructor walks every row by the column positions in PollQuery, wraps stored
 * long values in Dates and parses the JSON option and response columns with one shared Gson
 * parser. The int constructor makes a result carrying only a status such as ERROR or NOT_FOUND.
 * The cursor constructor fills polls only when it sets LOADED; otherwise polls stays null.
 */
package me.welretor.ui.poll;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import me.welretor.api.model.PollOption;
import me.welretor.api.model.v2.Poll;
import me.welretor.api.model.v2.PollResponses;
import me.welretor.image.Utils;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * Offline Cache DTO for polls 
 * 
 */
public class PollViewModelList {

	/**
	 * As set by the constructors, LOADED comes with at least one poll, while ERROR and NOT_FOUND
	 * leave polls null.
	 */
	public static final int LOADED = 1;
	public static final int ERROR = 2;
	public static final int NOT_FOUND = 3;
	private int status;
	private List<Poll> polls;
	/**
	 * Static, so every row and every instance reuses one parser.
	 */
	private static final Gson sGson = Utils.createV2GsonParser();
	
	PollViewModelList(int status) {
		this.status = status;
	}

	PollViewModelList(Cursor mCursor) {
		// A null or empty cursor yields NOT_FOUND; moveToFirst also rewinds a cursor that a caller
		// has already positioned.
		if (mCursor != null && mCursor.getCount() != 0 && mCursor.moveToFirst()) {
			status = LOADED;
			polls = new ArrayList<Poll>();

			do {
				Poll poll = new Poll();
				poll.setId(mCursor.getString(PollQuery.POLL_ID));
				poll.setItemId(mCursor.getString(PollQuery.ITEM_ID));
				poll.setName(mCursor.getString(PollQuery.POLL_NAME));
				poll.setPoints(mCursor.getInt(PollQuery.POINTS));
				// Date(long) treats the stored value as milliseconds since the epoch.
				Date startDate = new Date(mCursor.getLong(PollQuery.START_DATE));
				poll.setStartDate(startDate);
				Date endDate = new Date(mCursor.getLong(PollQuery.END_DATE));
				poll.setEndDate(endDate);
					String optionsData = mCursor.getString(PollQuery.OPTIONS);
					// A blank options column leaves the poll's options unset instead of giving it
					// an empty list.
					if(StringUtils.isNotBlank(optionsData)){
						List<PollOption> options = sGson.fromJson(optionsData, new TypeToken<List<PollOption>>(){}.getType());
						// Sorts ascending by display order, so options stored with orders 3, 1, 2
						// come out as 1, 2, 3.
						Collections.sort(options, new Comparator<PollOption>() {
							@Override
							public int compare(PollOption lhs, PollOption rhs) {
								return lhs.getDisplayOrder()-rhs.getDisplayOrder();
							}

						});
						poll.setOptions(options);
					}
								
				// Every poll gets a responses object carrying the count from its column, even when
				// no response options are stored.
				PollResponses responses = new PollResponses();
				
				responses.setCount(mCursor.getInt(PollQuery.POLL_RESPONSE_COUNT));

				String responseData = mCursor.getString(PollQuery.RESPONSE_OPTIONS);
				DDLog.d("DD", "Response Options "+responseData);
				String userResponseData = mCursor.getString(PollQuery.USER_RESPONSE);
				if (StringUtils.isNotBlank(responseData)) {
					List<PollResponses.PollResponseOption> responseOptions = sGson.fromJson(responseData, new TypeToken<List<PollResponses.PollResponseOption>>() {
					}.getType());
					responses.setOptions(responseOptions);
				}
				poll.setResponses(responses);
				polls.add(poll);
			} while (mCursor.moveToNext());

		} else {
			status = NOT_FOUND;

		}
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<Poll> getPolls() {
		return polls;
	}

	public void setPolls(List<Poll> polls) {
		this.polls = polls;
	}

	public interface PollQuery {
		/**
		 * Order must match the index constants below, since rows are read by position; for example
		 * POINTS = 8 reads poll.poll_points.
		 */
		String[] PROJECTION = { "poll._id",// 0
				"poll.poll_id", // 1
				"poll.item_id", // 2
				"poll.poll_name", // 3
				"poll.poll_start_date", // 4
				"poll.poll_end_date", // 5
				"poll.poll_options", // 6
				"poll.poll_response_options", // 7
				"poll.poll_points", // 8
				"poll.poll_user_response", // 9
				"poll.poll_response_count", // 10
		};

		int _ID = 0;
		int POLL_ID = 1;
		int ITEM_ID = 2;
		int POLL_NAME = 3;
		int START_DATE = 4;
		int END_DATE = 5;
		int OPTIONS = 6;
		int RESPONSE_OPTIONS = 7;
		int POINTS = 8;
		int USER_RESPONSE = 9;
		int POLL_RESPONSE_COUNT = 10;
	}

}
