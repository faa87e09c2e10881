/*
 * Shows a speaker's linked sessions in a scroll view whose scroll events go to a sticky-tab host.
 * newInstance puts the speaker view model into the arguments bundle, and onCreate reads it back
 * from there. onCreateView then inflates the layout, gives the stored scroll listener to the
 * scroll view and adds an agenda card for the linked sessions. setFragmentScrollListener must be
 * called before onCreateView, because the listener is only handed to the scroll view while the
 * view is being created.
 */
package me.welretor.ui.speaker.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import me.welretor.R;
import me.welretor.ui.cards.AgendaCardFragment;
import me.welretor.ui.views.parallexedtabs.ObservableScrollView;
import me.welretor.ui.views.parallexedtabs.StickyScrollListener;

public class SpeakerSessionsFragment extends SpeakerBaseFragment {

    private StickyScrollListener mScrollListener;
    private ObservableScrollView mObservableScrollView;

    static public SpeakerSessionsFragment newInstance (SpeakerViewModel speakerViewModel) {
        SpeakerSessionsFragment fragment = new SpeakerSessionsFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreate; the model is stored whole as a
        // Serializable.
        args.putSerializable("speakerViewModelId",speakerViewModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // With no arguments the field keeps whatever value it already had, and onCreateView
            // would then dereference it.
            mSpeakerViewModel = (SpeakerViewModel) getArguments().getSerializable("speakerViewModelId");
        }
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.speaker_sessions, container, false);
        mObservableScrollView = (ObservableScrollView)v.findViewById(R.id.speaker_sessions_scrollview);
        // Passes the listener stored by setFragmentScrollListener, which is null if that has not
        // been called yet.
        mObservableScrollView.setScrollListener(mScrollListener);

        // The agenda card is added only when the container has none yet, as a restored card comes
        // back with the view; getLinkedSession must hold an ArrayList at runtime or the cast fails.
        if (getFragmentManager().findFragmentById(R.id.speaker_session_agenda_card) == null) {
            getFragmentManager().beginTransaction().add(R.id.speaker_session_agenda_card, AgendaCardFragment.createInstance((ArrayList) mSpeakerViewModel.getLinkedSession())).commit();
        }

        return v;
    }
    @Override
    public void setFragmentScrollListener(StickyScrollListener callback) {
        // Only stores the callback; a scroll view that already exists keeps its old listener until
        // the view is created again.
        mScrollListener = callback;
    }

    @Override
    public ObservableScrollView getScrollView() {
        // Null until onCreateView has run.
        return mObservableScrollView;
    }

    /**
     * Intentionally empty: this tab tracks nothing.
     */
    @Override
    public void trackStickyTabFragment() {
    }
}
