/*
 * Shows one image full screen. The URL from the arguments is rewritten to its full-scale size and
 * loaded into the view with Picasso, and the progress view is hidden once loading ends, whether it
 * succeeded or failed.
 */
package me.welretor.ui.image;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import me.welretor.R;
import me.welretor.image.Utils;
import me.welretor.ui.BaseFragment;

/**
 * A post's photo at full size, with a spinner until it has loaded.
 */
public class GalleryImageFragment extends BaseFragment {
    public static final String IMAGE_URL = "image_url";

    /**
     * Kept as a field so the Picasso callback can still reach it after onCreateView returns.
     */
    private View mProgress;

    public static GalleryImageFragment createInstance(String imageUrl) {
        GalleryImageFragment fragment = new GalleryImageFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_image, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.gallery_image_view);
        mProgress = view.findViewById(R.id.gallery_image_progress);
        // The argument keeps the unformatted URL; it is formatted for this activity each time the
        // view is created.
        String url = Utils.formatFullScaleImageSizeUrl(getArguments().getString(IMAGE_URL), getActivity());
        Picasso.with(getActivity()).load(url).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                mProgress.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                // The spinner is also hidden on failure, so a failed load leaves an empty image
                // instead of a spinner that never stops.
                mProgress.setVisibility(View.GONE);
            }
        });
        return view;
    }

    @Override
    public String getViewTrackerConstant() {
        return "image";
    }
}
