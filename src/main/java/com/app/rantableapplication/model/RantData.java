/*
 * Plain holder for one rant's fields, all kept as String, including the counts and the score, so
 * any arithmetic has to parse them first.
 */
package com.app.rantableapplication.model;

import java.io.Serializable;

/**
 * One rant as the backend lists it; Serializable as it travels to MoreOptionActivity as an Intent extra.
 */
public class RantData implements Serializable {

	/**
	 * Fixed so that a serialized copy still reads back after the class is recompiled; change it
	 * only when the fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field must stay Serializable, as String is; a field that isn't would make serializing
	 * the object, for example as an Intent extra, throw NotSerializableException.
	 */
	private String rantId;
	private String userId;
	private String handle;
	private String profileImageUrl;
	private String rant;
	private String hashtag;
	private String score;
	private String timestamp;
	private String votes;
	private String comments;
	private String myVote;

	public String getRantId() {
		return rantId;
	}

	public void setRantId(String rantId) {
		this.rantId = rantId;
	}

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

	public String getRant() {
		return rant;
	}

	public void setRant(String rant) {
		this.rant = rant;
	}

	public String getHashtag() {
		return hashtag;
	}

	public void setHashtag(String hashtag) {
		this.hashtag = hashtag;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getVotes() {
		return votes;
	}

	public void setVotes(String votes) {
		this.votes = votes;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getMyVote() {
		return myVote;
	}

	public void setMyVote(String myVote) {
		this.myVote = myVote;
	}
}
