/*
 * Holds only the user id of one saved row, as ShareDbHelper.getItem reads it.
 */
package com.brasanix.share.model;

/**
 * 本地保存的一条列表的用户
 */
public final class ShareItemModel {

	private int userId;

	public ShareItemModel(int userId) {
		this.userId = userId;
	}

	public final int getUserId() {
		return userId;
	}
}
