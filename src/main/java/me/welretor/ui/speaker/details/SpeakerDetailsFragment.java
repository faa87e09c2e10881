package me.welretor.ui.speaker.details;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import me.welretor.R;
import me.welretor.api.model.v2.Item;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.ui.views.parallexedtabs.StickyFragmentHelper;
import me.welretor.ui.views.parallexedtabs.StickyPagerAdapter;
import me.welretor.ui.views.parallexedtabs.StickyScrollListener;
import me.welretor.ui.views.parallexedtabs.StickyTabsIndicator;
import me.welretor.views.CircularPersonView;
import me.welretor.views.TitlePageIndicator;

/**
 * Details of a speaker item: a header with the speaker's picture, name and subtitle over two
 * sticky tabs, About (biography) and Sessions (the sessions the speaker speaks at).
 */
public class SpeakerDetailsFragment extends BaseFragment implements StickyScrollListener,
        LoaderManager.LoaderCallbacks<SpeakerViewModel> {

    private static final int SPEAKER_LOADER_ID = 1601;

    private String mItemId;
    private ViewPager mViewPager;
    private TitlePageIndicator mTabs;
    private StickyTabsIndicator mStickyTabsIndicator;
    private CircularPersonView mImage;
    private TextView mName;
    private TextView mSubtitle;
    private SpeakerPagerAdapter mPagerAdapter;

    public static SpeakerDetailsFragment createInstance(String itemId) {
        SpeakerDetailsFragment fragment = new SpeakerDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARGS, itemId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItemId = getArguments().getString(ARGS);
    }

    @Override
    public String getViewTrackerConstant() {
        return "speaker";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.speaker_details, container, false);
        mViewPager = (ViewPager) v.findViewById(R.id.speaker_details_pager);
        mTabs = (TitlePageIndicator) v.findViewById(R.id.speaker_details_tabs);
        mStickyTabsIndicator = (StickyTabsIndicator) v.findViewById(R.id.speaker_details_sticky_header);
        mImage = (CircularPersonView) v.findViewById(R.id.speaker_details_image);
        mName = (TextView) v.findViewById(R.id.speaker_details_name);
        mSubtitle = (TextView) v.findViewById(R.id.speaker_details_subtitle);
        // The hero fills the space the pages leave above their content (ObservableScrollView).
        v.findViewById(R.id.speaker_details_hero).getLayoutParams().height =
                (int) (UIUtils.getScreenHeightInPx(getActivity()) * 0.65);
        int primaryColor = UIUtils.getPrimaryColor(getActivity());
        mTabs.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.UNDERLINE);
        mTabs.setFooterColor(primaryColor);
        mTabs.setSelectedColor(primaryColor);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(SPEAKER_LOADER_ID, null, this);
    }

    @Override
    public Loader<SpeakerViewModel> onCreateLoader(int id, Bundle args) {
        return new SpeakerViewModelLoader(getActivity(), mItemId);
    }

    @Override
    public void onLoadFinished(Loader<SpeakerViewModel> loader, SpeakerViewModel model) {
        if (!isAdded()) {
            return;
        }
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
        if (mPagerAdapter == null || mViewPager.getAdapter() == null) {
            mPagerAdapter = new SpeakerPagerAdapter(getChildFragmentManager(), model);
            mViewPager.setAdapter(mPagerAdapter);
            mTabs.setViewPager(mViewPager);
        }
    }

    @Override
    public void onLoaderReset(Loader<SpeakerViewModel> loader) {
    }

    @Override
    public void onScrollChanged(float offsetY) {
        mStickyTabsIndicator.moveToYCoordinate(offsetY);
        if (mPagerAdapter == null) {
            return;
        }
        // The page being scrolled is already in place; the others follow the header.
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            if (i != mViewPager.getCurrentItem()) {
                Fragment page = mPagerAdapter.getPagerFragment(i);
                if (page != null && page.isAdded() && page instanceof StickyFragmentHelper) {
                    ((StickyFragmentHelper) page).syncScroll(mStickyTabsIndicator.getCurrentIndicatorScroll());
                }
            }
        }
    }

    @Override
    public int getCurrentPageIndex() {
        return mViewPager == null ? 0 : mViewPager.getCurrentItem();
    }

    private class SpeakerPagerAdapter extends StickyPagerAdapter {

        private final Fragment[] mPages;

        SpeakerPagerAdapter(FragmentManager fm, SpeakerViewModel model) {
            super(fm, SpeakerDetailsFragment.this);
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
            return getString(position == 0 ? R.string.about : R.string.sessions);
        }
    }
}
