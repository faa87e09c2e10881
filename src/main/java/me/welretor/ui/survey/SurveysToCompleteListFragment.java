/*
 * Lists surveys still to be done, taken from the hosting activity's intent, and finishes the
 * activity when that extra is absent. Each row is a SurveyToCompleteRowItemView filled by the
 * adapter. Tapping a row records a user-action metric and opens that survey. Opening the screen
 * records a page-view metric listing every survey. On resume the rows are redrawn so the
 * completion marks are read again.
 */
package me.welretor.ui.survey;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.ButterKnife;

import java.util.List;

import me.welretor.R;
import me.welretor.analytics.Metric;
import me.welretor.api.model.SurveyToComplete;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.StartSurveyFragmentActivity;

import org.json.JSONArray;

public class SurveysToCompleteListFragment extends BaseFragment  {

    /**
     * Must equal the "surveyslist" extra key that
     * SurveysToCompleteListFragmentActivity.createIntent writes.
     */
    public static final String SURVEYS_LIST_KEY = "surveyslist";

    private ListView mListView;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.surveys_to_complete_list_fragment, container, false);


        if(getActivity().getIntent().hasExtra(SURVEYS_LIST_KEY)){

            // The cast is unchecked; elements are only cast to SurveyToComplete when the adapter
            // reads them.
            List<SurveyToComplete> surveys = (List<SurveyToComplete>) getActivity().getIntent().getSerializableExtra(SURVEYS_LIST_KEY);
            mListView = ButterKnife.findById(rootView, R.id.surveys_to_complete_list_view);
            // Resource 0 is passed because getView inflates its own row layout and never uses it.
            mListView.setAdapter(new SurveysToCompleteAdapter(getActivity().getApplicationContext(), 0, surveys));

            mListView.setOnItemClickListener(new ListView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                    // The clicked item comes from the adapter at the clicked position.
                    SurveyToComplete rowItem = (SurveyToComplete) adapterView.getItemAtPosition(position);

                    Metric.Builder.create()
                            .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                            .setIdentifier("surveyselectbutton")
                            .addMetadata("view", "surveystocomplete")
                            .addMetadata("surveyid", rowItem.getSurveyId())
                            .addMetadata("itemid", rowItem.getItemId())
                            .addMetadata("rowindex", position)
                            .track();

                    // The fourth argument is passed as null.
                    startActivity(StartSurveyFragmentActivity.createIntent(getActivity(), rowItem.getSurveyId(), rowItem.getItemId(), null));
                }

            });

            // Metrics
            JSONArray jsonArray = new JSONArray();
            // Adds one JSON object per survey, in list order; an empty list gives an empty array.
            for(SurveyToComplete item : surveys){
                jsonArray.put(item.getMetricJsonObject());
            }
            Metric.Builder.create()
                    .setMetricType(Metric.METRIC_TYPE_PAGE_VIEW)
                    .setIdentifier("surveystocomplete")
                    .addMetadata("surveys", jsonArray)
                    .track();

            //Set the title of the screen
            setFlockActionBarTitle(R.string.surveys_to_complete);
        }else{
            getActivity().finish();
        }

        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();

        // Forces every row to call setSurveyToComplete again, so a survey finished on the survey
        // screen shows its checkmark on return.
        mListView.invalidateViews();
    }

    private static class SurveysToCompleteAdapter extends ArrayAdapter<SurveyToComplete> {

        public SurveysToCompleteAdapter(Context context, int resource, List<SurveyToComplete> list) {
            super(context, resource, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is a recycled row from this adapter, so it is already a
            // SurveyToCompleteRowItemView or null.
            SurveyToCompleteRowItemView rowView = (SurveyToCompleteRowItemView) convertView;

            if(rowView == null) {
                // The root of the surveys_to_complete_row_item_view layout must be a
                // SurveyToCompleteRowItemView, or this cast fails.
                rowView = (SurveyToCompleteRowItemView)LayoutInflater.from(getContext()).inflate(R.layout.surveys_to_complete_row_item_view, parent, false);
            }

            SurveyToComplete rowItem = getItem(position);
            rowView.setSurveyToComplete(rowItem);

            return rowView;
        }
    }

}
