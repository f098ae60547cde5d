/*
 * Response field names; only STATUS is public, and the adapters use it to read a record's status
 * text from its map.
 */
package com.obritor.paipaidianjoy.xml;

public final class ResponseKeys {
	private static Object CURGOLD="curgold";
	private static Object ISTOP="istop";
	private static Object AWARDPOOLGOLD="awardpoolgold";
	private static Object AWARDGOLD="awardgold";
	public static final Object STATUS="status";
	private static Object BINGOATTRIBUTE="bingoattribute";
}
