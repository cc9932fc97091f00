package com.melralor.appcore.utils;

/**
 * PROFILE_* are the profile names (pref "profile"); STUDENT, PROFESSOR and ALUMNI are the role ids
 * (pref "roleId").
 */
public enum Role {

	PROFILE_STUDENT("student"),
	PROFILE_PROFESSOR("professor"),
	PROFILE_ALUMNI("alumni"),
	PROFILE_PUBLIC("public"),
	PROFILE_MULTIPROFILE("multiprofile"),
	STUDENT("1"),
	PROFESSOR("2"),
	ALUMNI("3");

	private final String role;

	Role(String role) {
		this.role = role;
	}

	public String getRole() {
		return role;
	}
}
