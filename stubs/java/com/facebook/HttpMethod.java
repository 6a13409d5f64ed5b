// Stand-in for the Facebook Android SDK 3.x HttpMethod (Graph API service, not rebuilt).
package com.facebook;

public enum HttpMethod {
	GET, POST, DELETE
}
