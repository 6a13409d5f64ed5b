// Stand-in for the Facebook Android SDK 3.x Response (Graph API service, not rebuilt): the answer a Request's callback gets.
package com.facebook;

public class Response {

	Response() {
	}
}
