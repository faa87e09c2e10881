/*
 * Shows a dialog that lists people as rows with a picture and a name, and opens a screen for the
 * one tapped. Callers set the list and the title before the dialog is created. onCreateDialog
 * copies the list once, and the row adapter and the click handler both read that copy, so a click
 * index always maps to the row shown. A USER opens a profile; every other person type opens item
 * details for the same id.
 */
package me.welretor.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView.Person;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.views.CircularPersonView;

/**
 * The whole list behind a face pile's "+N": each person with picture and name; a tap opens the
 * user's profile or the speaker's details.
 */
public class PeopleListDialog extends DialogFragment {

    /**
     * Starts as an empty list, so a dialog shown without setDataList lists nobody instead of
     * failing.
     */
    private List<? extends Person> mDataList = new ArrayList<Person>();
    private String mTitle;

    public void setDataList(List<? extends Person> dataList) {
        mDataList = dataList;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The copy turns the wildcard list into the List<Person> that ArrayAdapter accepts. It is
        // final so that the click listener can read it.
        final List<Person> people = new ArrayList<Person>(mDataList);
        // Resource id 0 is never inflated, because getView below builds every row itself.
        ArrayAdapter<Person> adapter = new ArrayAdapter<Person>(getActivity(), 0, people) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused and only rebound, so both the picture and the name are
                // set on every call.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.people_list_dialog_item, parent, false);
                Person person = getItem(position);
                ((CircularPersonView) row.findViewById(R.id.people_list_dialog_item_image)).setData(person.getImageUrl(), person.getName());
                ((TextView) row.findViewById(R.id.people_list_dialog_item_name)).setText(person.getName());
                return row;
            }
        };
        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Person person = people.get(which);
                        Intent intent;
                        // Every type other than USER is treated as an item and opened through the
                        // item details screen.
                        if (person.getPersonType() == Person.PersonType.USER) {
                            intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(person.getId(), getActivity());
                        } else {
                            intent = ItemDetailsFragmentActivity.createItemDetailsIntent(person.getId(), getActivity());
                        }
                        startActivity(intent);
                    }
                })
                .create();
    }
}
