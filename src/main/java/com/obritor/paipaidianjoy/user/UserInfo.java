package com.obritor.paipaidianjoy.user;

/**
 * The signed-in user, shared by every screen. Login fills it from the server's reply; the
 * screens update the counters from later replies.
 */
public final class UserInfo
{
	public static String userId = "";
	/** The device code the server knows the user by; it is sent as "code" */
	public static String macAddress = "";
	public static String deviceId = "";
	public static String nickname = "";
	public static String phoneNum = "";
	public static String qq = "";
	public static String alipayId = "";
	public static String honorTitle = "";
	public static String reservedText = "";

	public static long curGold = 0;
	public static long curChance = 0;
	public static long totalGold = 0;
	public static long recommend = 0;
	public static long isPopularizer = 0;

	public static boolean isSignOn = false;
	public static boolean reservedFlag = false;
	public static boolean isNoteDown = false;
	public static boolean hasNewPerMsg = false;
	public static boolean hasNewSysMsg = false;

	/** 0 once an invite code has been entered */
	public static int inviteFlag = 0;
}
