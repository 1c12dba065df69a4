package com.daltara.app.entities;

import com.orm.SugarRecord;

/**
 * Represents an actual photo taken by the user.
 */
public class Photo extends SugarRecord<Photo> {

	private PhotoGroup photoGroup;
	private String path;

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Links the photo to its group; deleteAllPhotos finds photos through this PHOTO_GROUP column.
	 */
	public void setGroup(PhotoGroup photoGroup) {
		this.photoGroup = photoGroup;
	}

	public String getPath() {
		return path;
	}
}
