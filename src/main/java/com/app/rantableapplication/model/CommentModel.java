/*
 * Holds one comment's fields as strings; the setters fill them all, but only the handle, image URL
 * and comment text can be read back through getters.
 */
package com.app.rantableapplication.model;

/**
 * One comment on a rant.
 */
public class CommentModel {

	private String id;
	private String rantId;
	private String userId;
	private String handle;
	private String imageUrl;
	private String comment;
	private String timestamp;

	public void setId(String id) {
		this.id = id;
	}

	public void setRantId(String rantId) {
		this.rantId = rantId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getHandle() {
		return handle;
	}

	public void setHandle(String handle) {
		this.handle = handle;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
