/*
 * Extends a multi-token autocomplete text field so that mentions and hashtags typed into it get
 * suggestions and become colored spans that carry their tag data. The tokenizer is given a
 * callback whose searchTag and searchHashtag attach the matching cursor adapter, run its filter
 * against the content resolver, and may ask the server for more rows, passing replies to the cache
 * manager. Picking a suggestion wraps the chosen text in a MetadataTagSpan. The MetadataTagHandler
 * watcher strips a span whose text is edited and removes the whole tag when its text is deleted.
 * getMetadataTags reads the spans back and adds any plain #word hashtags.
 */
package me.welretor.views;

import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.activityfeed.MetadataTag;
import me.welretor.api.model.v2.Hashtag;
import me.welretor.api.model.v2.Mention;
import me.welretor.api.model.v2.User;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.cache.service.CacheManager;
import me.welretor.cache.service.ListCacheCallable;
import me.welretor.db.dao.HashTagDAO;
import me.welretor.db.dao.MentionDAO;
import me.welretor.db.tables.HashtagTable;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.MetadataTagsTokenizer;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

public class SocialAutoCompleteTextView extends MultiAutoCompleteTextView {

	private final String TAG = LogUtils.getTag(SocialAutoCompleteTextView.class);

    private Context mContext;

    /**
     * True only while addMetaDataString rewrites the text, so the watcher neither collects nor
     * strips spans for that edit, which the view makes itself.
     */
    private boolean mJustSelectedAutoComplete = false;
    /**
     * Read once in setup, and mention searches ask the server only while this is true.
     */
    private boolean mHasMoreUsers = false;
    /**
     * Mention and hashtag searches share this, so a filter equal to the last one searched, of
     * either kind, is not searched again.
     */
    private String mLastSearchedFilter;
    /**
     * The tags in the text when the last mention search started, read on the UI thread for the
     * mention query that runs on the filter's thread.
     */
    private List<MetadataTag> mMetadataTagsAtSearch = new ArrayList<MetadataTag>();

    /**
     * Both adapters last as long as the view, and the search callbacks swap which one is attached.
     */
    private AtMentionUserCursorAdapter mAtMentionAdapter;
    private HashTagCursorAdapter mHashTagAdapter;

    /**
     * Filled by the application's injector in setup, before any search can hand server results to
     * it.
     */
    @Inject
    CacheManager mCacheManger;

    public SocialAutoCompleteTextView(final Context context) {
        super(context);
        setup(context);
    }

    public SocialAutoCompleteTextView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public SocialAutoCompleteTextView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    /**
     * Each constructor runs this after the superclass is built, so field initializers such as
     * mMetadataTagsCallback already hold their values here.
     */
    private void setup(final Context context) {
        mContext = context;
        WelreTorApplication.getInstance().inject(this);

        mHasMoreUsers = StateManager.getHasMoreUsers(context);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        setTokenizer(new MetadataTagsTokenizer(mMetadataTagsCallback,UIUtils.getPrimaryColor(mContext)));

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter attached at click time is whichever the last search set. It builds a
                // tag with a known length but no start index, and addMetaDataString supplies the
                // index.
                MetadataTag metadataTag = ((MetadataTagAdapter) getAdapter()).getMetadataTag(position);
                addMetaDataString(metadataTag);

            }
        });
        mAtMentionAdapter = new AtMentionUserCursorAdapter(mContext, null, 0);
        mHashTagAdapter = new HashTagCursorAdapter(mContext, null, 0);
        addTextChangedListener(new MetadataTagHandler());
        // The hashtag adapter stays attached until the first mention search swaps in the mention
        // adapter.
        setAdapter(mHashTagAdapter);
        // Suggestions may show after a single typed character.
        setThreshold(1);
    }

    /**
     * Tags the addressee at the very start of the text. The tag covers the name length plus one,
     * so for a four-letter name the first five characters become the span. The text must already
     * hold that many characters, or subSequence throws.
     */
    public void addReplyUserMention(User user) {
        MetadataTag metadataTag = new MetadataTag();
        metadataTag.setType("Mention");
        metadataTag.setValue(user.getUserId());
        metadataTag.setLength(user.getName().length() + 1);
        addMetaDataString(metadataTag, 0);
    }

    /**
     * Assumes the chosen text ends at the cursor: with the cursor at 10 and a tag length of 5, the
     * span covers 5 to 10.
     */
    private void addMetaDataString(MetadataTag metadataTag) {
        addMetaDataString(metadataTag, getSelectionEnd() - metadataTag.getLength());
    }

    /**
     * Copies the tagged range, wraps it in a MetadataTagSpan, puts it back followed by a space and
     * moves the cursor past that space. For start 5 and length 5, the cursor lands at 11.
     */
    private void addMetaDataString(MetadataTag metadataTag, int startIndex) {
        mJustSelectedAutoComplete = true;
        metadataTag.setStartIndex(startIndex);
        String metaDataTagText = getText().subSequence(metadataTag.getStartIndex(), metadataTag.getStartIndex() + metadataTag.getLength()).toString();
        SpannableString spannableString = new SpannableString(metaDataTagText);
        spannableString.setSpan(new MetadataTagSpan(UIUtils.getPrimaryColor(mContext), metadataTag), 0, metaDataTagText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(getText().replace(metadataTag.getStartIndex(), metadataTag.getStartIndex() + metadataTag.getLength(), TextUtils.concat(spannableString, " ")));
        setSelection(metadataTag.getStartIndex() + metadataTag.getLength() + 1);
        mJustSelectedAutoComplete = false;
    }

    /**
     * Span tags come first, in getSpans order, each with its start refreshed from the current
     * text. These are the spans' own tag objects, so their start index changes in place. Every
     * #word match is then added unless the list already holds an equal tag.
     */
    public List<MetadataTag> getMetadataTags() {
        List<MetadataTag> metadataTags = new ArrayList<MetadataTag>();
        Editable text = getEditableText();
        MetadataTagSpan[] metadataTagSpans = text.getSpans(0, text.length(), MetadataTagSpan.class);
        for (MetadataTagSpan metadataTagSpan : metadataTagSpans) {
            MetadataTag metadataTag = metadataTagSpan.getMetadataTag();
            metadataTag.setStartIndex(text.getSpanStart(metadataTagSpan));
            metadataTags.add(metadataTag);
        }
        // For "go #team now" the match gives value team, start 3 and length 5, with the # counted
        // in the length.
        Pattern hashtagPattern = Pattern.compile("#(\\w+)");
        Matcher mat = hashtagPattern.matcher(text);
        while (mat.find()) {
            MetadataTag metadataTag = new MetadataTag();
            metadataTag.setValue(mat.group().substring(1));
            metadataTag.setType("Hashtag");
            metadataTag.setStartIndex(mat.start());
            metadataTag.setLength(mat.end() - mat.start());
            if (!metadataTags.contains(metadataTag)) {
                metadataTags.add(metadataTag);
            }
        }
        return metadataTags;
    }

    /**
     * Receives the tokenizer's queries. Its two fields stop server calls for a filter that
     * contains an earlier filter whose server reply was empty.
     */
    private MetadataTagsTokenizer.MetadataTagsCallback mMetadataTagsCallback = new MetadataTagsTokenizer.MetadataTagsCallback() {

        // Both response handlers write this when a reply arrives, so it tells whether the latest
        // reply received had rows.
        private boolean gotResultsFromServer = true;
        private String previousServerFilter = "";

        @Override
        public void searchTag(String filter) {
            // Blank filters and a repeat of the last filter do nothing.
            if (!StringUtils.equals(mLastSearchedFilter, filter) && StringUtils.isNotBlank(filter)) {
                mLastSearchedFilter = filter;
                mMetadataTagsAtSearch = getMetadataTags();
                mAtMentionAdapter.getFilter().filter(filter);
                setAdapter(mAtMentionAdapter);
                // The server is asked only when more users may exist and the filter has three or
                // more characters. If "ann" came back empty, "anna" contains it and skips the
                // call, while "bob" calls again. previousServerFilter moves on even when the call
                // is skipped.
                if (mHasMoreUsers && filter.length() >= 3) {
                    boolean shouldCallApi = true;
                    if (StringUtils.isNotBlank(previousServerFilter) && filter.contains(previousServerFilter)) {
                        shouldCallApi = gotResultsFromServer;
                    }
                    if (shouldCallApi) {
                        getMentions(filter);
                    }
                    previousServerFilter = filter;
                }
            }
        }

        // The reply's list goes to the cache manager as a MentionDAO task, and an exception from
        // queuing it is logged, not thrown.
        private void getMentions(String filter) {
            ServerApi.getMentions(filter, new NetworkRequestCallBack<List<Mention>>() {
                @Override
                protected void handleResponse(ApiResponse<List<Mention>> response) {
                    gotResultsFromServer = !response.getValue().isEmpty();
                    try {
                        mCacheManger.addTask(new ListCacheCallable(new MentionDAO(), response.getValue()), null);
                    } catch (Exception e) {
                        DDLog.e(TAG, e.getMessage(), e);
                    }
                }
            });
        }

        @Override
        public void searchHashtag(String filter) {
            // Hashtag searches have no length or earlier-result check, so each new nonblank filter
            // also queries the server.
            if (!StringUtils.equals(mLastSearchedFilter, filter) && StringUtils.isNotBlank(filter)) {
                mLastSearchedFilter = filter;
                mHashTagAdapter.getFilter().filter(filter);
                setAdapter(mHashTagAdapter);
                getHashtags(filter);

            }
        }

        // Works like getMentions but stores through HashTagDAO. It also writes
        // gotResultsFromServer, which the next mention search reads.
        private void getHashtags(String filter) {
            ServerApi.getHashtags(filter, new NetworkRequestCallBack<List<Hashtag>>() {
                @Override
                protected void handleResponse(ApiResponse<List<Hashtag>> response) {
                    gotResultsFromServer = !response.getValue().isEmpty();
                    try {
                        mCacheManger.addTask(new ListCacheCallable(new HashTagDAO(), response.getValue()), null);
                    } catch (Exception e) {
                        DDLog.e(TAG, e.getMessage(), e);
                    }
                }
            });
        }
    };

    /**
     * Makes a tag act as one unit: an edit that overlaps a span strips the span, and a pure
     * deletion that overlaps one also deletes the rest of its text.
     */
    private class MetadataTagHandler implements TextWatcher {

        /**
         * Filled in beforeTextChanged, then used and cleared in afterTextChanged of the same edit.
         */
        private final List<MetadataTagSpan> mMetadataTagSpansToRemove = new ArrayList<MetadataTagSpan>();
        private boolean deleteText = false;

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            // True only when characters are removed and none put in, as with backspace. Typing or
            // pasting over a tag strips its span but keeps the text.
            deleteText = count > 0 && after == 0;
            if (!mJustSelectedAutoComplete) {
                final int end = start + count;
                final Editable message = getEditableText();
                final MetadataTagSpan[] list = message.getSpans(start, end, MetadataTagSpan.class);

                for (final MetadataTagSpan span : list) {
                    final int spanStart = message.getSpanStart(span);
                    final int spanEnd = message.getSpanEnd(span);
                    // getSpans also returns spans that only touch the edited range. The strict
                    // bounds skip a tag that merely abuts the edit, such as text typed just after
                    // it.
                    if (spanStart < end && spanEnd > start) {
                        mMetadataTagSpansToRemove.add(span);
                    }
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable text) {
            if (!mJustSelectedAutoComplete) {
                final Editable message = getEditableText();
                // A copy is walked, because the delete below runs this watcher again, and that
                // run clears the list.
                for (MetadataTagSpan metadataTagSpan : new ArrayList<MetadataTagSpan>(mMetadataTagSpansToRemove)) {
                    // Positions are read after the edit, when the span has already shrunk.
                    // Backspacing the last character of a span at 3 to 8 leaves it at 3 to 7, and
                    // those four characters are then deleted.
                    int start = message.getSpanStart(metadataTagSpan);
                    int end = message.getSpanEnd(metadataTagSpan);
                    message.removeSpan(metadataTagSpan);
                    // When a span's text was wholly removed, start equals end and there is nothing
                    // left to delete.
                    if (deleteText && start != end) {
                        message.delete(start, end);
                    }
                }
                mMetadataTagSpansToRemove.clear();
            }
        }
    }

    /**
     * A foreground color that also carries the tag it marks, so getMetadataTags can rebuild tags
     * from the text.
     */
    private class MetadataTagSpan extends ForegroundColorSpan {
        private MetadataTag metadataTag;

        public MetadataTagSpan(int color, MetadataTag metadataTag) {
            super(color);
            this.metadataTag = metadataTag;
        }

        public MetadataTag getMetadataTag() {
            return metadataTag;
        }

        public void setMetadataTag(MetadataTag metadataTag) {
            this.metadataTag = metadataTag;
        }
    }

    protected class HashTagCursorAdapter extends MetadataTagAdapter {
        private LayoutInflater mLayoutInflater;

        public HashTagCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public MetadataTag getMetadataTag(int position) {
            // Column 1 holds the hashtag text, and the length is one more than that text.
            String hashtag = ((Cursor) getItem(position)).getString(1);
            MetadataTag metadataTag = new MetadataTag();
            metadataTag.setType("Hashtag");
            metadataTag.setValue(hashtag);
            metadataTag.setLength(hashtag.length() + 1);
            return metadataTag;
        }

        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup viewGroup) {
            return mLayoutInflater.inflate(android.R.layout.simple_dropdown_item_1line, viewGroup, false);
        }

        @Override
        public void bindView(final View view, final Context context, final Cursor cursor) {
            final TextView textView = view.findViewById(android.R.id.text1);
            textView.setText(cursor.getString(1));
        }

        /**
         * When a row is picked, this string replaces the typed token.
         */
        @Override
        public CharSequence convertToString(Cursor cursor) {
            return cursor.getString(1);
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            Cursor cursor = null;
            if (constraint != null) {
                cursor = mContext.getContentResolver().query(
                        HashtagTable.buildHashtagSearchUri(constraint.toString()),
                        UtilCursor.IHashtagQuery.PROJECTION,
                        null,
                        null,
                        null);

            }
            return cursor;
        }
    }

    protected class AtMentionUserCursorAdapter extends MetadataTagAdapter {
        private LayoutInflater mLayoutInflater;

        public AtMentionUserCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public MetadataTag getMetadataTag(int position) {
            // Column 1, the user id, becomes the tag value. The length is column 4, the shown
            // name, plus one.
            Cursor cursor = (Cursor) getItem(position);
            MetadataTag metadataTag = new MetadataTag();
            metadataTag.setValue(cursor.getString(1));
            metadataTag.setType("Mention");
            metadataTag.setLength(cursor.getString(4).length() + 1);
            return metadataTag;
        }

        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup viewGroup) {
            return mLayoutInflater.inflate(R.layout.user_autocomplete, viewGroup, false);
        }

        @Override
        public void bindView(final View view, final Context context, final Cursor cursor) {
            String firstAndLast = cursor.getString(4);
            TextView textView = view.findViewById(R.id.user_autocomplete_text);
            textView.setText(firstAndLast);
            CircularPersonView imageView = view.findViewById(R.id.user_autocomplete_person_view);
            imageView.setData(cursor.getString(5), firstAndLast);
        }

        @Override
        public CharSequence convertToString(Cursor cursor) {
            // The shown name replaces the typed token, and getMetadataTag measures its length the
            // same way.
            return cursor.getString(4);
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            Cursor cursor = null;
            if (constraint != null) {
                // Exclude the current user and anyone already tagged in the text
                List<String> userIdsToIgnore = new ArrayList<String>();
                userIdsToIgnore.add(StateManager.getUserId(mContext));
                // The tags were read from the view's text on the UI thread when the search started.
                for (MetadataTag metadataTag : mMetadataTagsAtSearch) {
                    userIdsToIgnore.add(metadataTag.getValue());
                }
                // The sort string also carries LIMIT 10, so at most ten users come back, ordered
                // by first_name then last_name under localized collation.
                cursor = mContext.getContentResolver().query(
                        UserTable.buildMentionSearchUri(constraint.toString(), userIdsToIgnore),
                        UtilCursor.IMentionQuery.PROJECTION,
                        null,
                        null,
                        "first_name,last_name COLLATE LOCALIZED LIMIT 10");
            }
            return cursor;
        }
    }

    /**
     * Base for both suggestion adapters. getMetadataTag gives the click handler a tag with type,
     * value and length set, and leaves the start index to addMetaDataString.
     */
    private abstract class MetadataTagAdapter extends CursorAdapter {
        public MetadataTagAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public Cursor runQueryOnBackgroundThread(final CharSequence constraint) {
            return getFilterQueryProvider().runQuery(constraint);
        }

        abstract public MetadataTag getMetadataTag(int position);
    }

}
