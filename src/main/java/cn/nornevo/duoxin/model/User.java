/*
 * Holds the user id; SharedPreferenceUtil stores and reads it under the field name userId.
 */
package cn.nornevo.duoxin.model;

public class User {
	private String userId;

	public User() {
	}

	public User(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
