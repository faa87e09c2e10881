/*
 * Shows a dialog that asks to meet the owner of an item. The item arrives serialized in the
 * fragment arguments. The dialog opens with an editable message already written, and pressing send
 * queues a background job carrying the item id and whatever text is left in the box. The message
 * is built from the current event's name, the item's name and a signature taken from the stored
 * user profile.
 */
package me.welretor.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.Metric;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.User;
import me.welretor.job.ApiJobManager;
import me.welretor.job.RequestMeetingJob;

import org.apache.commons.lang3.StringUtils;

public class SendMessageDialog extends DialogFragment {

	public static final String FRAGMENT_TAG = "send_message_dialog";
	/**
	 * createInstance stores the item under this key and onCreateDialog reads it back, so both must
	 * use the same key.
	 */
	private static final String ITEM_KEY = "business";
	
	private Activity mActivity;
	
	@Inject
	ApiJobManager mApiJobManager;

	private Item mItem;
	private EditText mBodyView;
	
	public static SendMessageDialog createInstance(Item item) {
		SendMessageDialog fragment = new SendMessageDialog();
		Bundle args = new Bundle();
		args.putSerializable(ITEM_KEY, item);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mActivity = getActivity();
		// Fills mApiJobManager, which sendMessage uses when the send button is pressed.
		WelreTorApplication.getInstance().inject(this);
		
		mItem = (Item)getArguments().getSerializable(ITEM_KEY);
		
		Metric.Builder.create()
		.setMetricType(Metric.METRIC_TYPE_PAGE_VIEW)
		.setIdentifier("message")
		.setTargetId(mItem.getId())
		.track();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.request_meeting)
		       .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				sendMessage();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		final View dialogLayout = LayoutInflater.from(mActivity).inflate(R.layout.send_message_dialog, null);
		builder.setView(dialogLayout);

		String eventName = EventConfigManager.getInstance(mActivity).getEventConfig().getName();
		String signature = getSignature();
		// The format string receives four arguments, with the event name filling both the first
		// and the second.
		String body =  getString(R.string.send_message_body, eventName, eventName, mItem.getName(), signature);

		mBodyView = (EditText)dialogLayout.findViewById(R.id.send_message_body);
		mBodyView.setText(body);
		// Places the cursor at the end of the prefilled text, after the signature.
		mBodyView.setSelection(body.length());

		return builder.create();
	}
	
	/**
	 * Builds a blank line, the user's full name, an optional title/company line and the username,
	 * each on its own line; for title "CTO", a blank company and username "user1" the result is
	 * "\n\nFirst Last\nCTO\nuser1".
	 */
	private String getSignature() {
		String signature = "";
		
		User user = StateManager.getUser(mActivity);
		String name = user.getFirstName() + " " + user.getLastName();
		String title = user.getTitle();
		String company = user.getCompany();
		String username = StateManager.getUsername(mActivity);
		
		signature += "\n\n" + name;
		// A blank title or company drops only its own part, and the combined string is used only
		// when both are present.
		if(!StringUtils.isBlank(title) && !StringUtils.isBlank(company)) {
			signature += "\n" + getString(R.string.title_at_company, title, company);
		} else if(!StringUtils.isBlank(title)) {
			signature += "\n" + title;
		} else if(!StringUtils.isBlank(company)) {
			signature += "\n" + company;
		}
		signature += "\n" + username;
		
		return signature;
	}

	private void sendMessage() {
		mApiJobManager.addJobInBackground(new RequestMeetingJob(mItem.getId(), mBodyView.getText().toString()));
	}
}
