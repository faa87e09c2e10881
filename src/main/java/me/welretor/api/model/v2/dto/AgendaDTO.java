/*
 * Carries the result of loading one agenda item. It holds the item, its files, the linked speakers
 * and exhibitors, whether it has polls, a status code and the item's Uri. Loader code sets
 * queryStatus to one of the three constants so callers can tell a loaded item from an error or a
 * missing one. ItemLink turns one cursor row into a person entry that HorizontalPersonListView can
 * show.
 */
package me.welretor.api.model.v2.dto;

import android.database.Cursor;
import android.net.Uri;

import java.io.Serializable;
import java.util.List;

import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.ItemFile;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView;

public class AgendaDTO implements Serializable {

	/*
	 * Loader Constants
	 */
	public static final int LOADED = 1;
	/**
	 * ERROR and NOT_FOUND are the other queryStatus values next to LOADED; no field here checks
	 * them.
	 */
	public static final int ERROR = 2;
	public static final int NOT_FOUND = 3;

	private Item item;

	private List<ItemFile> itemFiles;

	private List<ItemLink> speakers;

	private List<ItemLink> exhibitors;

	/**
	 * Expected to hold LOADED, ERROR or NOT_FOUND; the no-arg constructor leaves it 0, which
	 * matches none of them.
	 */
	private int queryStatus;

	private Uri mAgendaItemUri;

	private boolean hasPolls = false;

	public AgendaDTO() {

	}

	/**
	 * Used when only the outcome is known, e.g. new AgendaDTO(NOT_FOUND, uri); item and all lists
	 * stay null until their setters are called.
	 */
	public AgendaDTO(int status, Uri uri) {
		queryStatus = status;
		mAgendaItemUri = uri;
	}

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	public List<ItemLink> getSpeakers() {
		return speakers;
	}

	public void setSpeakers(List<ItemLink> speakers) {
		this.speakers = speakers;
	}

	public List<ItemLink> getExhibitors() {
		return exhibitors;
	}

	public void setExhibitors(List<ItemLink> exhibitors) {
		this.exhibitors = exhibitors;
	}

	public int getQueryStatus() {
		return queryStatus;
	}

	public void setQueryStatus(int queryStatus) {
		this.queryStatus = queryStatus;
	}

	public Uri getAgendaItemUri() {
		return mAgendaItemUri;
	}

	public void setAgendaItemUri(Uri agendaItemUri) {
		this.mAgendaItemUri = agendaItemUri;
	}

	public List<ItemFile> getItemFiles() {
		return itemFiles;
	}

	public void setItemFiles(List<ItemFile> itemFiles) {
		this.itemFiles = itemFiles;
	}

	public boolean hasPolls() {
		return hasPolls;
	}

	public void setHasPolls(boolean hasPolls) {
		this.hasPolls = hasPolls;
	}

	public static class ItemLink implements HorizontalPersonListView.Person, Serializable {
		public String id;
		public String name;
		public String imageUrl;
		public String itemRelationshipType;

		/**
		 * Reads columns 1 to 4 in order (id, name, image URL, relationship type) and skips column
		 * 0, so the query's projection must keep that order.
		 */
		public ItemLink(Cursor cursor) {
			id = cursor.getString(1);
			name = cursor.getString(2);
			imageUrl = cursor.getString(3);
			itemRelationshipType = cursor.getString(4);
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getImageUrl() {
			return imageUrl;
		}

		/**
		 * Returns SPEAKER for every link; itemRelationshipType is not consulted.
		 */
		@Override
		public HorizontalPersonListView.Person.PersonType getPersonType() {
			return HorizontalPersonListView.Person.PersonType.SPEAKER;
		}
	}
}
