/*
 * Declares callbacks: one takes a Play services Person, one takes nothing.
 */
package com.app.rantablesettings;

import com.google.android.gms.plus.model.people.Person;

public interface UpdatePlusClient {
	public void updateUserInfo(Person person);
	
	public void callOnactivity();
}
