/*
 * Describes an image by its full URL, thumbnail URL and display order. Equality compares those
 * three fields, and the hash combines them with the base hash. Two static helpers turn a list of
 * images into JSON and back with a caller-supplied Gson.
 */
package me.welretor.api.model.v2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import me.welretor.api.model.ObjectUtils;

public class Image extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String thumbnailUrl;
	private String url;
	private int displayOrder; 

	public Image (){ 
		super();
	}

	public void setUrl(String url){
		// An empty URL is stored as null
		this.url = url != null && "".compareTo(url) == 0 ? null : url;
	}

	public String getUrl(){
		return url;
	}

	/**
	 * Unlike setUrl, an empty thumbnail URL is kept as given and is not turned into null.
	 */
	public void setThumbnailUrl(String url){
		this.thumbnailUrl = url;
	}

	public String getThumbnailUrl(){
		return thumbnailUrl;
	}

	public void setDisplayOrder(int displayOrder) { this.displayOrder = displayOrder; }

	public int getDisplayOrder() { return displayOrder; }

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		// The same object is equal; another Image is compared by its fields, anything else is not
		// equal.
		if(super.equals(obj)){
			result = true;
		}else if(obj instanceof Image){
			Image rhs = (Image) obj;
			result = ObjectUtils.isEqual(this.url, rhs.url)
					 && ObjectUtils.isEqual(this.thumbnailUrl, rhs.thumbnailUrl)
					 && ObjectUtils.isEqual(this.displayOrder, rhs.displayOrder);
		}

		return result;
	}

	/**
	 * Adds url, thumbnailUrl and displayOrder to the base hash of _class and updated; each null
	 * URL contributes 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		result = prime * result + ((thumbnailUrl == null) ? 0 : thumbnailUrl.hashCode());
		result = prime * result + displayOrder;
		return result;
	}

	/**
	 * Lists only the three image fields and leaves out id and the base fields.
	 */
	@Override
	public String toString(){
		StringBuilder b = new StringBuilder();
		b.append("Image");
		b.append(" [");
		b.append(" url='").append(url).append("'");
		b.append(" thumbnailUrl='").append(thumbnailUrl).append("'");
		b.append(" displayOrder='").append(displayOrder).append("'");
		b.append(" ]");

		return b.toString();
	}

	public static String createImageListJson(List<Image> mvList, Gson fact){
		return fact.toJson(mvList);
	}

	/**
	 * The TypeToken subclass keeps the generic List<Image> type so that Gson creates Image
	 * elements.
	 */
	public static List<Image> createImageList(String mvJsonString, Gson fact){
		java.lang.reflect.Type listType = new TypeToken<List<Image>>() {}.getType();
		return fact.fromJson(mvJsonString, listType);
	}

}
