/*
 * Builds award request XML and reads the reply. buildRequestXml writes a root element holding only
 * the arguments that are not empty. Parsing goes through XmlResponseParser.parse, which calls
 * onStartDocument to start a fresh list, onRecordStart and onRecordEnd around the root, and
 * onField for each text element. So each parse adds one AwardRecord with curchance and curgold.
 */
package com.obritor.paipaidianjoy.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public final class AwardResultParser extends XmlResponseParser {

	private List records;

	private AwardRecord current = null;

	public static String buildRequestXml(String userid, String code,
			String type, String company, String paychance1, String paychance2,
			String awardchance, String awardgold, String sourceuserid,
			String actioncode, String softtype) throws IOException {
		StringWriter writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		serializer.startDocument("utf-8", true);
		serializer.startTag(null, "root");
		// Every argument must be non-null, since each is compared with equals(""); an empty one
		// leaves its element out. Elements go out in this fixed order, with actioncode after code
		// rather than in argument order. Example: userid "7" with all others empty gives a root
		// holding only <userid>7</userid>.
		if (!userid.equals("")) {
			serializer.startTag(null, "userid");
			serializer.text(userid);
			serializer.endTag(null, "userid");
		}
		if (!code.equals("")) {
			serializer.startTag(null, "code");
			serializer.text(code);
			serializer.endTag(null, "code");
		}
		if(! actioncode.equals("")){
			serializer.startTag(null, "actioncode");
			serializer.text(actioncode);
			serializer.endTag(null, "actioncode");
		}
		if (!type.equals("")) {
			serializer.startTag(null, "type");
			serializer.text(type);
			serializer.endTag(null, "type");
		}
		if (!company.equals("")) {
			serializer.startTag(null, "company");
			serializer.text(company);
			serializer.endTag(null, "company");
		}

		if (!paychance1.equals("")) {
			serializer.startTag(null, "paychance1");
			serializer.text(paychance1);
			serializer.endTag(null, "paychance1");
		}

		if (!paychance2.equals("")) {
			serializer.startTag(null, "paychance2");
			serializer.text(paychance2);
			serializer.endTag(null, "paychance2");
		}
		if (!sourceuserid.equals("")) {
			serializer.startTag(null, "sourceuserid");
			serializer.text(sourceuserid);
			serializer.endTag(null, "sourceuserid");
		}
		if (!awardchance.equals("")) {
			serializer.startTag(null, "awardchance");
			serializer.text(awardchance);
			serializer.endTag(null, "awardchance");
		}
		if (!awardgold.equals("")) {
			serializer.startTag(null, "awardgold");
			serializer.text(awardgold);
			serializer.endTag(null, "awardgold");
		}
		if (!softtype.equals("")) {
			serializer.startTag(null, "softtype");
			serializer.text(softtype);
			serializer.endTag(null, "softtype");
		}
		serializer.endTag(null, "root");
		serializer.endDocument();
		return writer.toString();
	}

	@Override
	public final void onStartDocument() {
		records = new ArrayList();
	}

	@Override
	public final void onField(String tag, String text) {
		// Fields outside a record and tags other than these two are ignored. Non-numeric text
		// throws NumberFormatException out of parse.
		if (current != null) {
			AwardRecord rec = current;
			if ("curchance".equals(tag)) {
				rec.curChance = Long.valueOf(text);
			} else if ("curgold".equals(tag)) {
				rec.curGold = Long.valueOf(text);
			}
		}
	}

	@Override
	public final void onRecordStart() {
		current = new AwardRecord(this);
	}

	@Override
	public final void onRecordEnd() {
		records.add(current);
		current = null;
	}

	/**
	 * Returns the List of AwardRecord typed as Object. It is null before any parse. getRecords is
	 * not overridden here, so that method still returns null.
	 */
	public final Object getChanceRecords() {
		return records;
	}
}
