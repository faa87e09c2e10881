/*
 * Shows a booth's exhibitor name, level and location, with a bookmark toggle for the linked item.
 * The constructor injects ApiJobManager, inflates the header layout and prepares two tinted
 * bookmark icons. setData fills the texts and wires the button. A click queues a BookMarkerJob in
 * the background, refreshes the icon from the favourites cache and records a metric.
 */
package me.welretor.ui.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.analytics.Metric;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.job.ApiJobManager;
import me.welretor.job.BookMarkerJob;
import me.welretor.ui.util.UIUtils;

public class MapsBoothHeaderView extends RelativeLayout {

    private TextView mName;
    private TextView mLevel;
    private TextView mLocation;
    private ImageButton mBookmarkButton;
    private Drawable mAddToBookmarksDrawable;
    private Drawable mRemoveFromBookmarksDrawable;
    @Inject
    ApiJobManager mApiJobManager;
    private Context mContext;
    private String mItemId;

    public MapsBoothHeaderView(Context context) {
        this(context, null);
    }

    public MapsBoothHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Injection must run before the click listener uses mApiJobManager.
        WelreTorApplication.getInstance().getObjectGraph().inject(this);
        LayoutInflater.from(getContext()).inflate(R.layout.maps_booth_header, this, true);


        mName = (TextView) findViewById(R.id.maps_booth_header_name);
        mLevel = (TextView) findViewById(R.id.maps_booth_header_level);
        mLocation = (TextView) findViewById(R.id.maps_booth_header_location);

        mBookmarkButton = (ImageButton) findViewById(R.id.maps_booth_header_bookmark_button);
        // Clickable, so taps on the header are consumed here instead of reaching views behind it.
        setBackgroundColor(getResources().getColor(R.color.white));
        setClickable(true);
        int primaryColor = UIUtils.getPrimaryColor(context);
        // Both icons are tinted once with the primary colour; updateBookmarkIcon then swaps
        // between them.
        mAddToBookmarksDrawable = UIUtils.colorImageDrawables(R.drawable.map_bookmark_off, context, primaryColor);
        mRemoveFromBookmarksDrawable = UIUtils.colorImageDrawables(R.drawable.map_bookmark_on, context, primaryColor);
    }

    public void setData(String exhibitorName, String boothLevel, String boothLocation, String itemId) {
        mItemId = itemId;


        mName.setText(exhibitorName);
        mLevel.setText(boothLevel);
        mLocation.setText(getResources().getString(R.string.booth_x, boothLocation));


        updateBookmarkIcon();

        // The listener reads mItemId at click time, so a later setData call changes which item it
        // bookmarks.
        mBookmarkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mApiJobManager.addJobInBackground(new BookMarkerJob(mItemId));
                // The icon and the metric both read the favourites cache right after the job is
                // queued, so they reflect whatever the cache holds at that moment.
                updateBookmarkIcon();
                trackBookmarkAction();
            }
        });
    }


    private void trackBookmarkAction() {
        // toggledto reports off while the cache lists the item as a favourite, and on otherwise.
        Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION).setIdentifier("bookmarkbutton")
                .addMetadata("view", "map")
                .addMetadata("itemid", mItemId)
                .addMetadata("type", "item")
                .addMetadata("listtype", "exhibitor")
                .addMetadata("toggledto", UserContextCacheImpl.getInstance().isFavorite(mItemId) ? "off" : "on")
                .track();
    }


    public void updateBookmarkIcon() {
        // Does nothing until setData supplies an item id. A favourite shows the remove icon
        // (bookmark on); any other item shows the add icon.
        if (mItemId != null && mBookmarkButton != null) {
            if (UserContextCacheImpl.getInstance().isFavorite(mItemId)) {
                mBookmarkButton.setImageDrawable(mRemoveFromBookmarksDrawable);
            } else {
                mBookmarkButton.setImageDrawable(mAddToBookmarksDrawable);
            }
        }
    }


}
