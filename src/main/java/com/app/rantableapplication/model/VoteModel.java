package com.app.rantableapplication.model;

/**
 * One vote on a rant: the rating, whether it was anonymous ("Yes"/"No") and the voter.
 */
public class VoteModel {

	private String vote;
	private String voteAnon;
	private String handle;
	private String profileImageUrl;

	public String getVote() {
		return vote;
	}

	public void setVote(String vote) {
		this.vote = vote;
	}

	public String getVoteAnon() {
		return voteAnon;
	}

	public void setVoteAnon(String voteAnon) {
		this.voteAnon = voteAnon;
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
}
