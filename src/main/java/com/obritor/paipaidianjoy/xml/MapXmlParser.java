/*
 * Turns a reply into a HashMap. Each text element directly under root becomes a key with its text.
 * Each rec becomes its own HashMap of child texts, collected in an ArrayList under "list", the
 * shape MapXmlWriter.buildXml writes. Tag and text are held in fields between events, so one
 * instance parses one document at a time.
 */
package com.obritor.paipaidianjoy.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class MapXmlParser {

	private static Pattern rootPattern = Pattern.compile(".+</root>",
			Pattern.DOTALL);
	private String rootTag = "root";
	private String recTag = "rec";
	private String listKey = "list";

	private HashMap result = null;
	private ArrayList records = null;

	private String currentTag = null;
	private String currentText = null;
	private HashMap currentRecord = null;

	public final HashMap getResult() {
		return result;
	}

	public final void parse(String xml) throws IOException,
			XmlPullParserException {

		// The greedy pattern cuts off everything after the last </root>; input with no </root> is
		// rejected.
		Matcher m = rootPattern.matcher(xml);
		if (m.find()) {
			String cleaned = m.group(0);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(cleaned));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					currentTag = parser.getName();
					// A new root drops any earlier result. The list is made only on the first rec,
					// so "list" is absent when there are none.
					if (rootTag.equals(currentTag)) {
						result = new HashMap();
						records = null;
					} else if (recTag.equals(currentTag)) {
						if (records == null) {
							records = new ArrayList();
							result.put(listKey, records);
						}
						currentRecord = new HashMap();
					} else {
						// nextText leaves the parser on this field's END_TAG, which is handled
						// next instead of being stepped over.
						currentText = parser.nextText();
						eventType = parser.getEventType();
						continue;
					}
					break;
				// Example: <root><status>0</status><rec><goodid>5</goodid></rec></root> gives
				// {status=0, list=[{goodid=5}]}; a repeated tag replaces the earlier value.
				case XmlPullParser.END_TAG:
					String endTag = parser.getName();
					if (rootTag.equals(endTag)) {

					} else if (recTag.equals(endTag)) {
						if (records != null) {
							records.add(currentRecord);
						}
						// Clearing this sends fields that come after the rec back to the top
						// level.
						currentRecord = null;
					} else {
						// fields inside a rec go to that record, others to the top level
						if (currentRecord != null) {
							currentRecord.put(currentTag, currentText);
						} else {
							result.put(currentTag, currentText);
						}
					}
					break;
				}
				eventType = parser.next();
			}
		} else {
			throw new XmlPullParserException("not support xml");
		}

	}
}
