package com.brasanix.share.model;

/**
 * 本地保存的一条列表: 用户, 渠道, 以及格式化后的微博列表
 */
public final class ShareItemModel {

	private int userId;
	private String wb;
	private String list;

	public ShareItemModel(int userId, String wb, String list) {
		this.userId = userId;
		this.wb = wb;
		this.list = list;
	}

	public final int getUserId() {
		return userId;
	}

	public final String getWb() {
		return wb;
	}

	public final String getList() {
		return list;
	}
}
