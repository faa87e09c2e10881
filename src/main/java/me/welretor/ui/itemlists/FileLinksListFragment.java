/*
 * Lists the file links of one list id from FileTable and lets the user tick rows to email their
 * URLs. Ticked cursor positions live in a sorted set shared by row binding, the action-mode
 * callbacks and the email builder. The first checkbox click starts the action mode. It ends when
 * the set empties, on pause, or on a row tap, and ending it clears the set and rebinds the rows.
 * Tapping a row opens its URL with ACTION_VIEW.
 */
package me.welretor.ui.itemlists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Set;
import java.util.TreeSet;

import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.analytics.Metric;
import me.welretor.db.tables.FileTable;
import me.welretor.image.Utils;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

public class FileLinksListFragment extends AbstractListView implements ActionMode.Callback {

	private static final String TAG = LogUtils.getTag(FileLinksListFragment.class);
	private static final int FILE_LINK_LOADER_ID = 1302;

	private Context mContext;
	private String listId;
	/**
	 * Holds cursor positions, not ids. The TreeSet keeps them in list order for the email body.
	 */
	private Set<Integer> mCheckedPosition=new TreeSet<Integer>();
	private ActionMode mActionMode;
	private ListView mListView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mListView=(ListView) getAbsListView();
		// Hides the cache hint color used to paint the background when scrolling
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// No search, menu
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// Set on attach because createCursorLoader and the toasts use it.
		this.mContext = activity;
	}

	@Override
	protected boolean isSearch() {
		// no search for files.
		return false;
	}

	protected void onClicked(String url) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// An empty URL leaves the intent without data, and canIntentBeHandled then decides whether
		// anything opens it.
		if(!StringUtils.isEmpty(url)){
			intent.setData(Uri.parse(url));
		}
		if (Utils.canIntentBeHandled(getActivity(), intent)) {
			startActivity(intent);
		} else {
			// otherwise, display alert to user that the item cannot be handled...
			Toast.makeText(getActivity(), R.string.action_cannot_be_handled,Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		super.onLoadFinished(loader, cursor);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	protected CursorLoader createCursorLoader(int loaderId, Bundle args) {
		return new CursorLoader(mContext, FileTable.buildByListId(listId),
				UtilCursor.IFileQuery.PROJECTION, null, null, "file_name COLLATE LOCALIZED");
	}

	@Override
	protected void getViewImpl(View view, Context context, Cursor cursor) {
		// Column 2 holds the display name and column 3 the URL.
		final String text = cursor.getString(2);
		FrameLayout touchInterceptor=(FrameLayout) view.findViewById(R.id.touch_interceptor);
		TextView linkNameText= (TextView) view.findViewById(R.id.file_name_textView);
		final String url = cursor.getString(3);
		// Captured for the click listener, since the cursor moves on after binding.
		final int position=cursor.getPosition();
		linkNameText.setText(text);
		
		//checkbox
		final CheckBox checkbox=(CheckBox) view.findViewById(R.id.file_multi_mode_checkBox);
		// Check state is reapplied from the set on each bind because row views are recycled.
		if(mCheckedPosition.contains(position)){
			checkbox.setChecked(true);
		}else{
			checkbox.setChecked(false);
		}
		checkbox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checkbox.isChecked()){
					mCheckedPosition.add(position);
				}else{
					mCheckedPosition.remove(position);
				}
				// The first click starts the mode, and onCreateActionMode stores it. Later clicks
				// invalidate it so onPrepareActionMode recounts the title and menu.
				if(mActionMode==null){
					getFlockActionBar().startActionMode(FileLinksListFragment.this);
				}else{
					mActionMode.invalidate();
				}
			}
		});
		
		touchInterceptor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mActionMode!=null){
					// Ending selection first clears all check marks before the link opens.
					mActionMode.finish();
				}
				onClicked(url);
			}
		});
		

	}

	@Override
	protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.file_list_item, parent, false);
	}

	@Override
	protected void getIntentArgs() {
		String args = getIntent().getStringExtra("ARGS");
		// After the toast and finish, execution still continues and listId is set to null.
		if(args==null){
			Toast.makeText(mContext, R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}
		listId = args;
	}

	@Override
	protected int getLoaderIndentifier() {
		return FILE_LINK_LOADER_ID;
	}

	@Override
	protected void triggerDataSync() {
		// no file data sync
	}

	@Override
	protected void goSearch() {
		// no goSearch implementation
	}

	@Override
	protected int getGroupColumn() {
		return 0;
	}

	@Override
	protected int getHeaderLayout() {
		return 0;
	}

	@Override
	public boolean isSectionEnabled() {
		return false;
	}
	
	@Override
	protected void onItemSelection(AbsListView list,	View view, int position, long id) {
		//OnItemSelection handle by custom UI.
	}

	@Override
	public void onPause() {
	    super.onPause();
	    if (mActionMode != null) {
	    	mActionMode.finish();
	    }
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Stored so later checkbox clicks refresh this mode instead of starting another.
		mActionMode=mode;
		return true;

	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// The menu is rebuilt each time. Example: 3 checked gives the plural "links" title for 3.
		// With 0 checked the mode finishes, which runs onDestroyActionMode.
		menu.clear();
		mode.setTitle(getResources().getQuantityString(R.plurals.links, mCheckedPosition.size(), mCheckedPosition.size()));
		switch (mCheckedPosition.size()) {
		case 0:
			mode.finish();
			return true;
		default:
			getActivity().getMenuInflater().inflate(R.menu.file_email_menu, menu);
		}
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		if(item.getItemId()==R.id.menu_file_email){
			emailIntent();
			return true;
		}
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Cleared here so the next checkbox click starts a new mode.
		mActionMode=null;
		clearAllCheckMark();
	}
	
	private void clearAllCheckMark(){
		mCheckedPosition.clear();
		getAbstractAdapter().notifyDataSetChanged();
	}

	private void emailIntent(){
		try{
			String messageText="";
			if(getAbstractAdapter()!=null){
				Cursor cursor=getAbstractAdapter().getCursor();
				if(cursor!=null){
					// Numbering counts only rows the cursor reaches. Example: checked {4, 1} gives
					// "1. <url of row 1>" then "2. <url of row 4>", each followed by a blank line.
					int i=1;
					StringBuilder stringBuilder=new StringBuilder();
					for(Integer position:mCheckedPosition){
						// The sorted set gives the checked positions in list order.
						if(cursor.moveToPosition(position)){
							stringBuilder.append(i+". ");
							stringBuilder.append(cursor.getString(3));
							stringBuilder.append("\n\n");
							i++;
						}
					}
					messageText=stringBuilder.toString();
				}
			}
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
			// A mailto with an empty recipient lets the user fill in the address.
			emailIntent.setData(Uri.fromParts("mailto", "", null));
			// The subject template is filled with the current event's name.
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getResources().getString(R.string.link_email_subject),
					EventConfigManager.getInstance(mContext).getEventConfig().getName()));
			emailIntent.putExtra(Intent.EXTRA_TEXT, messageText);
			startActivity(Intent.createChooser(emailIntent, "Send Email"));
		}catch (Exception e) {
			DDLog.e(TAG, e.getMessage(),e);
			Toast.makeText(mContext, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public String getViewTrackerConstant() {
		return "list";
	}
	
	 @Override
    protected void trackFragmentView() {
        // Page view carries the list id as target and marks the type as "file".
        Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_PAGE_VIEW)
                .setIdentifier(getViewTrackerConstant()).setTargetId(listId).addMetadata("type","file").track();
    }
	
}
