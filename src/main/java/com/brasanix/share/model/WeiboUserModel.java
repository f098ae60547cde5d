/*
 * Immutable record of one weibo: its id goes into the share call's comma list, its name labels the
 * checkbox, and userId is its owner.
 */
package com.brasanix.share.model;

/**
 * 微博用户: 一个可分享的微博, 及其所属的分享用户 id
 */
public final class WeiboUserModel {

	private int id;
	private String name;
	private int userId;

	public WeiboUserModel(int id, String name, int userId) {
		this.id = id;
		this.name = name;
		this.userId = userId;
	}

	public final int getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public final int getUserId() {
		return userId;
	}
}
