package me.welretor.ui.speaker.details;

import me.welretor.ui.views.parallexedtabs.StickyPageFragment;

/**
 * A tab page of the speaker details screen. Pages get the speaker's view model in their arguments
 * and keep their scroll in step with the sticky header.
 */
public abstract class SpeakerBaseFragment extends StickyPageFragment {

    /**
     * Set by each page from its arguments, before its views are built.
     */
    protected SpeakerViewModel mSpeakerViewModel;
}
