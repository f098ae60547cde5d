/*
 * Fills a UserRecord from a user reply through the XmlResponseParser callbacks. Each root element
 * opens one record. Its text elements are matched by tag name to record fields, and the end of the
 * root adds the record to the list getRecords returns. Fields inside rec elements land on that
 * same record.
 */
package com.obritor.paipaidianjoy.xml;

import java.util.ArrayList;
import java.util.List;

public final class UserListParser extends XmlResponseParser {

	private List records;

	private UserRecord current = null;

	@Override
	public final void onStartDocument() {
		records = new ArrayList();
	}

	@Override
	public final void onField(String tag, String text) {
		// Unknown tags are ignored. Numeric tags throw NumberFormatException on non-numeric text.
		// The three flags are true only for 1, so "0" or "2" gives false.
		if (current != null) {
			UserRecord user = current;
			if ("userid".equals(tag)) {
				user.userId = text;
			} else if ("curgold".equals(tag)) {
				user.curGold = Long.valueOf(text);
			} else if ("totalgold".equals(tag)) {
				user.totalGold = Long.valueOf(text);
			} else if ("honortitle".equals(tag)) {
				user.honorTitle = text;
			} else if ("ispopularizer".equals(tag)) {
				user.isPopularizer = Long.valueOf(text);
			} else if ("recommend".equals(tag)) {
				user.recommend = Long.valueOf(text);
			} else if ("nickname".equals(tag)) {
				user.nickname = text;
			} else if ("phonenum".equals(tag)) {
				user.phoneNum = text;
			} else if ("qq".equals(tag)) {
				user.qq = text;
			} else if ("curchance".equals(tag)) {
				user.curChance = Long.valueOf(text);
			} else if ("isluckydown".equals(tag)) {
				user.isLuckyDown = Long.valueOf(text) == 1;
			} else if ("isnotedown".equals(tag)) {
				user.isNoteDown = Long.valueOf(text) == 1;
			} else if ("luckychangehis".equals(tag)) {
				user.luckyChangeHistory = text;
			} else if ("issignon".equals(tag)) {
				user.isSignOn = Long.valueOf(text) == 1;
			}
		}
	}

	@Override
	public final List getRecords() {
		return records;
	}

	@Override
	public final void onRecordStart() {
		current = new UserRecord(this);
	}

	@Override
	public final void onRecordEnd() {
		records.add(current);
		current = null;
	}

}
