/*
 * Persists a set of photos for one snapshot as a Sugar ORM row, with capture and survey data,
 * location, upload and fraud flags, and a status; each Photo row points back to its group. Static
 * helpers find a group by snapshot id or name and then change its status, delete it with its image
 * files, or return it, acting only when exactly one row matches. deleteAllPhotos removes the
 * group's Photo rows and their files, plus the group's own image file.
 */
package com.daltara.app.entities;

import com.orm.SugarRecord;

import java.io.File;
import java.util.List;

/**
 * Represents a set of photos.
 *
 * Has different types of status
 */
public class PhotoGroup extends SugarRecord<PhotoGroup> {
	/**
	 * The status values are bit patterns: DONE (0b11) equals READY | IN_PROGRESS. A new group has
	 * status 0, which is none of them, until setStatus is called.
	 */
	public static final int READY = 0b01;
	public static final int IN_PROGRESS = 0b10;
	public static final int DONE = 0b11;

	private int status;

	private String snapshotId = null;
	private String snapshotName;
	private String surveyId;
	private String surveyResponse;
	private long snapshotCaptureTs;
	private long surveyCaptureTs;
	/**
	 * Accumulated time, starting from the constructor value and raised by incTotalTime.
	 */
	private long totalTime = 0;

	private double lat;
	private double lon;

	private boolean uploadedToS3;
	private String imagePath;
	/**
	 * Defaults to true; only the two-argument constructor or setReceipt changes it.
	 */
	private boolean isReceipt = true;

	private boolean isRetakePressed;
	private boolean isHelpPressed;

	private boolean isFraud;

	public PhotoGroup() {
	}

	public PhotoGroup(long totalTime, boolean isReceipt) {
		this.totalTime = totalTime;
		this.isReceipt = isReceipt;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Adds to the running total rather than replacing it; setTotalTime overwrites it instead.
	 */
	public void incTotalTime(long time) {
		totalTime += time;
	}

	public void setRetakePressed(boolean isRetakePressed) {
		this.isRetakePressed = isRetakePressed;
	}

	public void setHelpPressed(boolean isHelpPressed) {
		this.isHelpPressed = isHelpPressed;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	public void setReceipt(boolean isReceipt) {
		this.isReceipt = isReceipt;
	}

	public void setSnapshotName(String snapshot_name) {
		snapshotName = snapshot_name;
	}

	public void setSnapshotId(String snapshot_id) {
		snapshotId = snapshot_id;
	}

	public void setSurveyId(String survey_id) {
		surveyId = survey_id;
	}

	public void setSurveyResponse(String survey_response) {
		surveyResponse = survey_response;
	}

	public void setSnapshotCaptureTs(long snapshot_capture_ts) {
		snapshotCaptureTs = snapshot_capture_ts;
	}

	public void setSurveyCaptureTs(long survey_capture_ts) {
		surveyCaptureTs = survey_capture_ts;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setUploadedToS3(boolean uploaded_to_s3) {
		uploadedToS3 = uploaded_to_s3;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public boolean isReceipt() {
		return isReceipt;
	}

	public boolean isRetakePressed() {
		return isRetakePressed;
	}

	public boolean isHelpPressed() {
		return isHelpPressed;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public int getStatus() {
		return status;
	}

	public String getSnapshotName() {
		return snapshotName;
	}

	public String getSnapshotId() {
		return snapshotId;
	}

	public String getSurveyId() {
		return surveyId;
	}

	public String getSurveyResponse() {
		return surveyResponse;
	}

	public long getSnapshotCaptureTs() {
		return snapshotCaptureTs;
	}

	public long getSurveycaptureTs() {
		return surveyCaptureTs;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public boolean isUploadedToS3() {
		return uploadedToS3;
	}

	public String getImagePath() {
		return imagePath;
	}

	public boolean isFraud() {
		return isFraud;
	}

	public void setIsFraud(boolean isFraud) {
		this.isFraud = isFraud;
	}

	/**
	 * Deletes all the photos in this PhotoGroup
	 */
	public void deleteAllPhotos() {
		// Photo rows store their group as the group's id in the PHOTO_GROUP column, so this finds
		// every photo of the group. Each file is removed before its row.
		List<Photo> photos = Photo.find(Photo.class, "PHOTO_GROUP = ?", "" + getId());
		for (Photo photo : photos) {
			deleteImage(photo.getPath());
			photo.delete();
		}

		// Clears imagePath only in memory; the change persists only if the group is saved
		// afterwards.
		if (imagePath != null) {
			deleteImage(imagePath);
			imagePath = null;
		}
	}

	private void deleteImage(String path) {
		File image = new File(path);

		// A missing file is skipped, and the result of delete is not checked.
		if (image.exists()) {
			image.delete();
		}

	}

	/**
	 * Set status for PhotoGroup by snapshot ID.
	 *
	 * @param snapshotId
	 * @param status
	 */
	public static void setSnapshotStatusBySnapshotId(String snapshotId, int status) {
		List<PhotoGroup> groups = PhotoGroup.find(PhotoGroup.class, "SNAPSHOT_ID = ?", snapshotId);

		// Zero or several matching groups leave every row unchanged.
		if (groups != null && groups.size() == 1) {
			PhotoGroup group = groups.get(0);
			group.setStatus(status);
			group.save();
		}
	}

	/**
	 * Set the status for PhotoGroups by snapshotName.
	 *
	 * @param snapshotName
	 * @param status
	 */
	public static void setSnapshotStatusBySnapshotName(String snapshotName, int status) {
		// A null name does nothing; otherwise, as in the id variant, only a single match is
		// updated and saved.
		if (snapshotName != null) {
			List<PhotoGroup> lst = find(PhotoGroup.class, "SNAPSHOT_NAME = ?", "" + snapshotName);
			if (lst != null && lst.size() == 1) {
				PhotoGroup photoGroup = lst.get(0);
				if(photoGroup != null)
				{
					photoGroup.setStatus(status);
					photoGroup.save();

				}
			}
		}
	}

	/**
	 * Delete the PhotoGroup from local DB
	 *
	 * @param snapshotId
	 */
	public static void deletePhotoGroupBySnapshotId(String snapshotId) {
		List<PhotoGroup> groups = PhotoGroup.find(PhotoGroup.class, "SNAPSHOT_ID = ?", snapshotId);

		if (groups != null && groups.size() == 1) {
			PhotoGroup group = groups.get(0);
			// Files and Photo rows go first because the group's id is needed to find them; then
			// the group row itself is removed.
			group.deleteAllPhotos();
			group.delete();
		}
	}

	/**
	 * Get PhotoGroup by SnapShot name
	 * @param snapshotName
	 * @return
	 */
	public static PhotoGroup getGroupbySnapshotName(String snapshotName) {
		// Returns null when the name is null or when no row, or more than one row, matches.
		PhotoGroup res = null;
		if (snapshotName != null) {
			List<PhotoGroup> lst = find(PhotoGroup.class, "SNAPSHOT_NAME = ?", "" + snapshotName);
			if (lst != null && lst.size() == 1) {
				res = lst.get(0);
			}
		}
		return res;
	}

}
