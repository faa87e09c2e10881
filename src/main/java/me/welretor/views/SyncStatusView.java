/*
 * Shows an error icon only while the sync state is NOT_SYNCED and hides it for every other state.
 * setup reads the unsynced message from the view's attributes, falling back to a string resource,
 * inflates the layout, and makes a tap on the icon show that message as a toast. setSyncState then
 * applies the visibility again.
 */
package me.welretor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.events.ApiSyncStatus;

import org.apache.commons.lang3.StringUtils;

public class SyncStatusView extends FrameLayout {
    /**
     * Starts as complete, so the icon stays hidden until NOT_SYNCED is set.
     */
    private ApiSyncStatus mSyncState = ApiSyncStatus.SYNC_COMPLETE;
    private String mUnsyncedMessage;

    private ImageView mImage;

    public SyncStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context, attrs);
    }

    public SyncStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    public SyncStatusView(Context context) {
        // With null attrs, setup still falls back to the default unsynced message.
        this(context, null);
    }

    public void setSyncState(ApiSyncStatus syncState) {
        mSyncState = syncState;
        updateViews();
    }

    private void initAttributes(Context context, AttributeSet attributeSet) {
        // The TypedArray is recycled in finally even if reading fails, and a missing or blank
        // attribute falls back to the item_unsynced string.
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.SyncStatusView);
        if (a != null) {
            try {
                mUnsyncedMessage = a.getString(R.styleable.SyncStatusView_unsyncedMessage);
            } finally {
                a.recycle();
            }
        }
        if (StringUtils.isBlank(mUnsyncedMessage)) {
            mUnsyncedMessage = context.getString(R.string.item_unsynced);
        }
    }

    /**
     * Must finish before updateViews, which reads mImage. The toast shows the message read here.
     */
    public void setup(final Context context, AttributeSet attrs) {
        initAttributes(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.sync_status_view, this, true);
        mImage = findViewById(R.id.network_error);

        mImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A GONE view gets no taps, so this toast can show only while the unsynced icon is
                // visible.
                Toast.makeText(context, mUnsyncedMessage, Toast.LENGTH_SHORT).show();
            }
        });
        updateViews();
    }

    private void showSyncedState() {
        mImage.setVisibility(GONE);
    }

    private void showUnsycnedState() {
        mImage.setVisibility(VISIBLE);
    }

    private void updateViews() {
        if (mSyncState == ApiSyncStatus.NOT_SYNCED) {
            showUnsycnedState();
        } else {
            showSyncedState();
        }
    }

}
