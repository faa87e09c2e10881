package me.welretor.ui.speaker.details;

import android.view.View;

import me.welretor.ui.BaseFragment;
import me.welretor.ui.views.parallexedtabs.StickyFragmentHelper;

/**
 * A tab page of the speaker details screen. Pages get the speaker's view model in their arguments
 * and keep their scroll in step with the sticky header.
 */
public abstract class SpeakerBaseFragment extends BaseFragment implements StickyFragmentHelper {

    protected SpeakerViewModel mSpeakerViewModel;

    /**
     * The header's translation is 0 or negative; the page scrolls by the same amount.
     */
    @Override
    public void syncScroll(float y) {
        View scrollView = getScrollView();
        if (scrollView != null) {
            scrollView.scrollTo(0, (int) -y);
        }
    }
}
