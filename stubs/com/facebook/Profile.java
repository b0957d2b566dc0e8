// Stand-in for the Facebook SDK's Profile: the local user's id and a name made from it.
package com.facebook;

public final class Profile {
	final String m_Id;
	final String m_Name;

	Profile(String id) {
		m_Id = id;
		m_Name = "Facebook User " + id.substring(Math.max(0, id.length() - 4));
	}

	@Override
	public String toString() {
		return m_Name + " (" + m_Id + ")";
	}
}
