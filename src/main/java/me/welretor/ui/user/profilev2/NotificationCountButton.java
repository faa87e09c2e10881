/*
 * Compound view that shows a bell image when there are no unread notifications and a count
 * otherwise, and opens the notifications screen on any tap. It inflates its own layout into itself
 * during construction and draws once with a count of 0. setup then supplies the count and the
 * tracking view name and draws again. Each draw with a nonzero count sends an impression metric
 * carrying the count.
 */
package me.welretor.ui.user.profilev2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.analytics.Metric;
import me.welretor.notifications.NotificationFragmentActivity;

public class NotificationCountButton extends LinearLayout {

    private Context mContext;
    private ImageView mImage;
    private TextView mText;
    private float mTextSize;
    /**
     * This starts at 0, so a newly built button shows only the bell until setup is called.
     */
    private int mUnreadCount = 0;
    private String mViewTrackerConstant;

    public NotificationCountButton(Context context) {
        this(context, null);
    }

    public NotificationCountButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationCountButton(Context context, AttributeSet attrs, int defStyle ){
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        // With attachToRoot set to true, the layout's children are added to this LinearLayout,
        // which is why the findViewById calls below work.
        LayoutInflater.from( getContext() ).inflate( R.layout.notification_count_button, this, true );
        mText = ( TextView ) findViewById( R.id.notification_count_count );
        // The size is in raw pixels, which is why it is restored with COMPLEX_UNIT_PX.
        mTextSize = mText.getTextSize();
        mImage = ( ImageView ) findViewById( R.id.notification_count_imageview );
        // The whole layout is the click target, not only the image or the count.
        setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                mContext.startActivity( NotificationFragmentActivity.createIntent( mContext ) );
                trackNotificationButtonTap();
            }
        } );
        updateViews();
    }

    /**
     * Each call redraws and, for a nonzero count, sends one more impression; calling setup(5,
     * "profile") twice sends two.
     */
    public void setup(int count, String viewTrackerConstant) {
      mUnreadCount = count;
      mViewTrackerConstant = viewTrackerConstant;
      updateViews();
    }

    private void updateViews() {
        // Only exactly 0 shows the bell. A negative count goes to the number branch, so -3 shows
        // "-3".
        if( mUnreadCount == 0 ) {
            mImage.setVisibility( View.VISIBLE );
            mText.setVisibility( View.GONE );
            mText.setText( null );
        } else {
            // Counts of 100 and up show "99+" at 14dp; a later count of 99 or less gets the
            // layout's size back.
            if( mUnreadCount > 99 ) {
                mText.setText( "99+" );
                mText.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
            } else {
                // For example, a count of 7 shows "7".
                mText.setText( "" + mUnreadCount );
                mText.setTextSize( TypedValue.COMPLEX_UNIT_PX, mTextSize );
            }
            // The bell and the count never show together; each branch hides one and shows the
            // other.
            mImage.setVisibility( View.GONE );
            mText.setVisibility( View.VISIBLE );
            trackNotificationCountImpression();
        }
    }

  /**
   * If the tap comes before setup, the view metadata is null.
   */
  private void trackNotificationButtonTap() {
    Metric.Builder.create()
      .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
      .addMetadata("view", mViewTrackerConstant)
      .setIdentifier("notificationsbutton")
      .track();
  }

  /**
   * This metric has no view metadata, unlike the tap metric; "numrows" holds the unread count.
   */
  private void trackNotificationCountImpression() {
    Metric.Builder.create()
        .setMetricType(Metric.METRIC_TYPE_IMPRESSION)
        .setIdentifier("notificationbell")
        .addMetadata("numrows", mUnreadCount)
        .track();
  }
}
