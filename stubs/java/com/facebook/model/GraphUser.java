// Stand-in for the Facebook Android SDK 3.x GraphUser (Graph API user, not rebuilt).
package com.facebook.model;

public interface GraphUser {
	String getId();

	String getName();
}
