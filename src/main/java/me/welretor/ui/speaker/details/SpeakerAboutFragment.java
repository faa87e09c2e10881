/*
 * Shows a speaker's biography in a web card on a sticky tab page. The speaker's view model comes
 * from the fragment arguments. The scroll view is handed to the page base class, so the sticky
 * header follows this page.
 */
package me.welretor.ui.speaker.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.apache.commons.lang3.StringUtils;

import me.welretor.R;
import me.welretor.analytics.Metric;
import me.welretor.api.model.v2.Item;
import me.welretor.ui.cards.WebCardView;
import me.welretor.ui.views.parallexedtabs.ObservableScrollView;

/**
 * The "About" tab of the speaker details: the speaker's biography in a web card.
 */
public class SpeakerAboutFragment extends SpeakerBaseFragment {

    private static final String VIEW_MODEL_KEY = "speakerViewModelId";

    public static SpeakerAboutFragment newInstance(SpeakerViewModel speakerViewModel) {
        SpeakerAboutFragment fragment = new SpeakerAboutFragment();
        Bundle args = new Bundle();
        // The whole model is stored serialized under this key. Fragment arguments are kept when
        // the fragment is re-created, so onCreate can read the model back each time.
        args.putSerializable(VIEW_MODEL_KEY, speakerViewModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            mSpeakerViewModel = (SpeakerViewModel) getArguments().getSerializable(VIEW_MODEL_KEY);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.speaker_about, container, false);
        // Hands the scroll view to StickyPageFragment, which attaches any scroll listener this
        // page was already given.
        setScrollView((ObservableScrollView) v.findViewById(R.id.speaker_about_scrollview));
        WebCardView webCardView = (WebCardView) v.findViewById(R.id.speaker_about_web_card);
        Item speaker = mSpeakerViewModel.getSpeakerItem();
        webCardView.setTitle(getString(R.string.about));
        String bio = speaker != null ? speaker.getDescription() : null;
        // A missing speaker or a blank description shows the nothing_here_ text instead of an
        // empty card.
        webCardView.setWebViewData(StringUtils.isNotBlank(bio) ? bio : getString(R.string.nothing_here_));
        return v;
    }

    @Override
    public void trackStickyTabFragment() {
        // Reports the tab as a user action that targets the speaker's item id.
        Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                .setIdentifier("speakerabouttab")
                .setTargetId(mSpeakerViewModel.getItemId())
                .track();
    }
}
