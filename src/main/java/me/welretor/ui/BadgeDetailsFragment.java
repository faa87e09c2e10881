/*
 * Displays a badge's name, image and HTML description. createIntent packs the badge as a
 * serializable extra, keyed by the text of the R.string.badges resource, into an intent for
 * BadgeFragmentActivity. The fragment later turns its arguments back into an intent in onCreate
 * and reads the badge from it in onCreateView.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import me.welretor.R;
import me.welretor.api.model.Badge;
import me.welretor.ui.phone.BadgeFragmentActivity;

/**
 * Badge details
 */
public class BadgeDetailsFragment extends BaseFragment {
    Intent intent;
    FragmentActivity mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        setHasOptionsMenu(true);
        // onCreateView reads the badge from this intent, so onCreate must run first.
        intent = BaseNavigationDrawerFragmentActivity.fragmentArgumentsToIntent(getArguments());
    }

    public static Intent createIntent(Context context, Badge sticker) {
        Intent intent = new Intent(context, BadgeFragmentActivity.class);
        Bundle extras = new Bundle();
        // The key is the resource text itself, so this lookup and the one in onCreateView must use
        // the same string.
        extras.putSerializable(context.getResources().getString(R.string.badges), sticker);
        intent.putExtras(extras);
        return intent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setFlockActionBarTitle(R.string.badge);
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.badge, container,
                false);
        TextView titleView = (TextView) root.findViewById(R.id.badge_title);
        ImageView image = (ImageView) root.findViewById(R.id.badge_image);
        TextView description = (TextView) root.findViewById(R.id.badge_description);
        Bundle extras = intent.getExtras();
        Badge sticker = (Badge) extras.getSerializable(getResources().getString(R.string.badges));
        titleView.setText(sticker.getName());

        String stickerImage = sticker.getImageUrl();

        // fit plus centerInside scales the image to the view's bounds without cropping.
        Picasso.with(mContext).load(stickerImage)
                .fit()
                .centerInside()
                .into(image);
        // The description is parsed as HTML, so tags in it render as formatting rather than plain
        // text.
        description.setText(Html.fromHtml(sticker.getDescription()));
        return root;
    }
}
