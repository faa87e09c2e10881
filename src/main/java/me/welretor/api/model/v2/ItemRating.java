/*
 * Represents a user's numeric rating and comment on an item. The Cursor constructor reads a joined
 * row, rebuilding both the rated Item and the rating User from fixed column positions.
 * getContentValues flattens a rating back into a row keyed by rating, item and user ids. saveList
 * gets operations for a list from RemoteContentHandler.parseItemRatings, applies them as one batch
 * under the app's provider authority, and then notifies observers of that item's ratings URI.
 */
package me.welretor.api.model.v2;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.cache.service.RemoteContentHandler;
import me.welretor.db.tables.ItemRatingsTable;

public class ItemRating extends BaseModel {

	private static final long serialVersionUID = 1L;
	private Item target;
	private int rating;
	private User source;
	private String comments;
	public ItemRating(){}

  /**
   * Column positions span the rating, item and user parts of one joined query, so reordering that
   * query's columns breaks every field read here.
   */
  public ItemRating(Cursor c){
    id = c.getString(6);
    rating = c.getInt(5);
    // Integer columns are read as flags, where any nonzero value means true.
    setDisabled(c.getInt(3) != 0);

    comments = c.getString(1);

    // The rebuilt item carries only its id, image URL, name and description.
    this.target = new Item();
    this.target.setImageUrl(c.getString(9));
    this.target.setName(c.getString(10));
    this.target.setDescription(c.getString(11));
    this.target.setId(c.getString(4));

    source = new User();
    source.setId(c.getString(7));
    source.setBio(c.getString(28));
    source.setCity(c.getString(22));
    source.setCompany(c.getString(20));
    source.setDisabled(c.getInt(15) != 0);
    source.setEmailAddress(c.getString(17));
    source.setFacebookUserId(c.getString(23));
    source.setLinkedInId(c.getString(32));
    source.setFirstName(c.getString(13));
    source.setImageUrl(c.getString(16));
    source.setLastName( c.getString(14));
    source.setOAuthConnectedToLinkedIn(c.getInt(26) != 0);
    source.setOAuthConnectedToTwitter(c.getInt(27) != 0);
    source.setPhone(c.getString(21));
    source.setRank(c.getString(31));
    source.setRegistrationId(c.getString(29));
    source.setTitle(c.getString(19));
    source.setTwitterUserName(c.getString(24));
    source.setAllowMessaging(c.getInt(18) != 0);
  }


    /**
     * Leaves target and source null; getContentValues and toString read target's id, so an item
     * must be set before calling them.
     */
    public ItemRating( int rating, String comments) {
        this.rating = rating;
        this.comments = comments;
    }

    public void setRating(int rating) {
		this.rating = rating;
	}
	public int getRating() {
		return rating;
	}
	
	public User getSource() {
		return source;
	}

	public void setSource(User source) {
		this.source = source;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public Item getItem() {
		return target;
	}

	public void setItem(Item item) {
		this.target = item;
	}

	  public ContentValues getContentValues() {
	    ContentValues cv = new ContentValues();
	    cv.put("comments", this.getComments());
	    // The update time is optional and is stored as epoch milliseconds.
	    if ( this.getUpdated() != null )
	      cv.put("updated", this.getUpdated().getTime());
	    cv.put("item_id", this.target.getId());
	    cv.put("rating", this.getRating());
	    cv.put("rating_id", this.getId());
	    // With no source, the user_id key is left out of the values.
	    if ( this.getSource() != null )
	      cv.put("user_id", this.getSource().getId());
	    return cv;
	  }
    @Override
    public  String toString(){
        return  "ItemRating{" +
                "target=" + target +
                ", itemId='" + target.getId() + '\'' +
                ", rating=" + rating +
                ", source=" + source +
                ", comments='" + comments + '\'' +
                ", id ='" + id + '\'' +
                '}';

    }
	/**
	 * Returns at once on a null or empty list; otherwise replaces the item's stored ratings with
	 * these and their authors.
	 */
	public static void saveList( List<ItemRating> list, Context context, String itemId) throws IOException, RemoteException, OperationApplicationException{
		if( list == null || list.isEmpty() )
			return;
		// applyBatch takes an ArrayList, so the operations from parseItemRatings are copied into
		// one.
		context.getContentResolver().applyBatch(context.getString(R.string.provider_authority),
				new ArrayList<ContentProviderOperation>(new RemoteContentHandler().parseItemRatings(list)));
		// Observers are notified only after the batch has been applied, so a reload sees the new
		// rows.
		context.getContentResolver().notifyChange(ItemRatingsTable.buildRatingsForItemUri(itemId), null);
	}
}
