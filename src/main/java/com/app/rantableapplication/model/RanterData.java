/*
 * Plain holder for one user's listed fields, all as String, so votes and rating must be parsed
 * before any arithmetic; lastRent can be set but has no getter here.
 */
package com.app.rantableapplication.model;

/**
 * One ranter (user) as the backend lists it.
 */
public class RanterData {

	private String userId;
	private String handle;
	private String profileImageUrl;
	private String votes;
	private String rating;
	private String lastRent;

	public String getUserId() {
		return userId;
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

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public String getVotes() {
		return votes;
	}

	public void setVotes(String votes) {
		this.votes = votes;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public void setLastRent(String lastRent) {
		this.lastRent = lastRent;
	}
}
