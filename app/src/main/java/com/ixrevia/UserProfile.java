/*
 * Plain holder for the user details that SettingUploader sends as query parameters.
 */
package com.ixrevia;

public class UserProfile {
	public String name;
	public String school;
	public String mobile;
	public String province;
	public String city;
}
