/*
 * Plain data record for one user. UserListParser creates it with a reference back to itself and
 * writes the public fields directly.
 */
package com.obritor.paipaidianjoy.xml;

/**
 * One parsed user. Fields whose element is absent keep these defaults: null strings, zero counters
 * and false flags. reserved is never set by the parser.
 */
public final class UserRecord {
	/**
	 * Assigns each field the same empty value Java would give it anyway, which spells out the
	 * defaults a parsed record starts from.
	 */
	public UserRecord(UserListParser parser) {
		this.owner = parser;
		userId = null;
		nickname = null;
		phoneNum = null;
		qq = null;
		honorTitle = null;
		luckyChangeHistory = null;
		curGold = 0;
		curChance = 0;
		totalGold = 0;
		recommend = 0;
		isPopularizer = 0;
		reserved = 0;
		isLuckyDown = false;
		isNoteDown = false;
		isSignOn = false;
	}

	/**
	 * The parser that created this record.
	 */
	private UserListParser owner;

	public String userId;

	public String nickname;

	public String phoneNum;

	public String qq;

	public long curChance;

	public boolean isLuckyDown;

	public String luckyChangeHistory;

	public boolean isNoteDown;

	public long curGold;

	public long totalGold;

	public String honorTitle;

	public long recommend;

	public long isPopularizer;

	private int reserved;

	public boolean isSignOn;
}
