/*
 * Current chance and gold counts from one award reply; each stays 0 if its tag is absent.
 */
package com.obritor.paipaidianjoy.xml;

public final class AwardRecord {
	public long curChance;
	public long curGold;
	private AwardResultParser owner;

	public AwardRecord(AwardResultParser owner) {
		this.owner = owner;
		this.curChance = 0;
		this.curGold = 0;
	}
}
