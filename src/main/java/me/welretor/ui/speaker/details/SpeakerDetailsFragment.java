/*
 * Loads a speaker's view model by item id through a loader and uses it to fill the header and set
 * up the tab pages. The header gets the picture, name, optional subtitle and action bar title. The
 * item id travels in the arguments set by createInstance and is read by
 * StickyTabsFragment.onCreate. onCreateView binds the views that the loader result later fills,
 * and onActivityCreated starts the loader. Both pages share the loaded model and report their
 * scroll back to this fragment, which moves the sticky indicator.
 */
package me.welretor.ui.speaker.details;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import me.welretor.R;
import me.welretor.api.model.v2.Item;
import me.welretor.ui.views.parallexedtabs.StickyPagerAdapter;
import me.welretor.ui.views.parallexedtabs.StickyTabsFragment;
import me.welretor.views.CircularPersonView;

/**
 * Details of a speaker item: a header with the speaker's picture, name and subtitle over two
 * sticky tabs, About (biography) and Sessions (the sessions the speaker speaks at).
 */
public class SpeakerDetailsFragment extends StickyTabsFragment implements LoaderManager.LoaderCallbacks<SpeakerViewModel> {

    private static final int SPEAKER_LOADER_ID = 1601;

    private CircularPersonView mImage;
    private TextView mName;
    private TextView mSubtitle;

    public static SpeakerDetailsFragment createInstance(String itemId) {
        return withItemId(new SpeakerDetailsFragment(), itemId);
    }

    @Override
    public String getViewTrackerConstant() {
        return "speaker";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.speaker_details, container, false);
        bindStickyTabs(v, R.id.speaker_details_hero, R.id.speaker_details_pager, R.id.speaker_details_tabs,
                R.id.speaker_details_sticky_header);
        mImage = (CircularPersonView) v.findViewById(R.id.speaker_details_image);
        mName = (TextView) v.findViewById(R.id.speaker_details_name);
        mSubtitle = (TextView) v.findViewById(R.id.speaker_details_subtitle);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses a loader that already exists under this id, e.g. after a configuration
        // change. Its result is then delivered again instead of being loaded afresh.
        getLoaderManager().initLoader(SPEAKER_LOADER_ID, null, this);
    }

    @Override
    public Loader<SpeakerViewModel> onCreateLoader(int id, Bundle args) {
        // mItemId was read from the arguments in the base onCreate, which runs before this
        // callback.
        return new SpeakerViewModelLoader(getActivity(), mItemId);
    }

    @Override
    public void onLoadFinished(Loader<SpeakerViewModel> loader, SpeakerViewModel model) {
        // A result can arrive after the fragment has been detached; its views and activity are
        // then left alone.
        if (!isAdded()) {
            return;
        }
        // A null model or any status other than LOADED only shows a toast and leaves the header
        // empty.
        if (model == null || model.getStatus() != SpeakerViewModel.LOADED) {
            Toast.makeText(getActivity(), R.string.unable_to_get_data, Toast.LENGTH_SHORT).show();
            return;
        }
        Item speaker = model.getSpeakerItem();
        mName.setText(speaker.getName());
        if (StringUtils.isNotBlank(speaker.getSubtitle())) {
            mSubtitle.setVisibility(View.VISIBLE);
            mSubtitle.setText(speaker.getSubtitle());
        } else {
            mSubtitle.setVisibility(View.GONE);
        }
        mImage.setData(speaker.getImageUrl(), speaker.getName());
        setFlockActionBarTitle(speaker.getName());
        // The adapter is created once. Later results update the header, but the pages keep the
        // model they were built with.
        if (mPagerAdapter == null || mViewPager.getAdapter() == null) {
            setPagerAdapter(new SpeakerPagerAdapter(getChildFragmentManager(), model));
        }
    }

    @Override
    public void onLoaderReset(Loader<SpeakerViewModel> loader) {
    }

    private class SpeakerPagerAdapter extends StickyPagerAdapter {

        private final Fragment[] mPages;

        SpeakerPagerAdapter(FragmentManager fm, SpeakerViewModel model) {
            // This fragment is the scroll listener that each page receives, so the sticky
            // indicator follows whichever page scrolls.
            super(fm, SpeakerDetailsFragment.this);
            // The pages are created once and kept. getPagerFragment returns the same instances the
            // pager shows, and StickyTabsFragment.onScrollChanged relies on that to keep the other
            // pages in step.
            mPages = new Fragment[]{SpeakerAboutFragment.newInstance(model), SpeakerSessionsFragment.newInstance(model)};
        }

        @Override
        protected Fragment getPagerFragment(int position) {
            return mPages[position];
        }

        @Override
        public int getCount() {
            return mPages.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is About and any other position is Sessions, matching the order of
            // mPages.
            return getString(position == 0 ? R.string.about : R.string.sessions);
        }
    }
}
