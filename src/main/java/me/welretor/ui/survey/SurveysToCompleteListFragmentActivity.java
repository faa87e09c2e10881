/*
 * Hosts the surveys-to-complete list. createIntent packs the surveys into the intent for the list
 * fragment to read, and the up button closes the screen.
 */
package me.welretor.ui.survey;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import java.util.ArrayList;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.model.SurveyToComplete;

public class SurveysToCompleteListFragmentActivity extends BaseFragmentActivity {

    /**
     * An ArrayList is taken because the extra is stored as a Serializable under "surveyslist", the
     * key the fragment reads through SURVEYS_LIST_KEY.
     */
    public static Intent createIntent(Context context, ArrayList<SurveyToComplete> surveys) {
        Intent intent = new Intent(context, SurveysToCompleteListFragmentActivity.class);
        intent.putExtra("surveyslist", surveys);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.surveys_to_complete_list_fragment_container);

        // The action bar can be null depending on the theme, so the up button is only enabled when
        // it exists.
        if(getActionBar() != null){
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        switch(menuItem.getItemId()){
            case android.R.id.home:
            	// Up simply finishes this activity and returns to the previous screen; no parent
            	// activity is started.
            	finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }

    }
}
