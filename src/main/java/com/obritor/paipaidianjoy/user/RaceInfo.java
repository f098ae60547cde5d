/*
 * Holds the race number as global static state, read and written across the app.
 */
package com.obritor.paipaidianjoy.user;

public final class RaceInfo
{
	/** The current race's number, from the last getCurRaceInfo reply */
	public static String raceNum = "";
}
