/*
 * Drives subclass hooks from a pull-parse of a reply. onStartDocument runs once per parse,
 * onRecordStart and onRecordEnd run at the root's start and end, and onField gets each text
 * element's tag and text. Subclasses keep their own state in these hooks and expose results
 * through getRecords or their own getter.
 */
package com.obritor.paipaidianjoy.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base parser for a response wrapped in a root element: the root element
 * opens and closes one record, every other element except rec is reported
 * as a field of it.
 */
public class XmlResponseParser {
	private static Pattern rootPattern = Pattern.compile(".+</root>",
			Pattern.DOTALL);
	private String rootTag = "root";
	private String recTag = "rec";

	public void onStartDocument() {
	}

	public void onField(String tag, String text) {
	}

	public void onRecordStart() {
	}

	public void onRecordEnd() {
	}

	public final void parse(String xml) throws IOException,
			XmlPullParserException {
		
		// A null string calls no hook, so subclass results from an earlier parse stay as they
		// were.
		if (xml != null) {
			Matcher m = rootPattern.matcher(xml);
			// The greedy pattern keeps text from the start through the last </root> and drops
			// anything after it; a reply without </root> is rejected.
			if (m.find()) {
				String cleaned = m.group(0);
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(new StringReader(cleaned));
				int eventType = parser.getEventType();
				String tag = null;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						onStartDocument();
						break;
					case XmlPullParser.START_TAG:
						tag = parser.getName();
						if (rootTag.equals(tag)) {
							onRecordStart();
						} else if (!recTag.equals(tag)) {
							// nextText throws if the field has child elements. It leaves the
							// parser on the field's end tag, which next() then steps past without
							// a callback.
							String text = parser.nextText();
							onField(tag, text);
						}
						break;
					case XmlPullParser.END_TAG:
						tag = parser.getName();
						if (rootTag.equals(tag)) {
							onRecordEnd();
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

	/**
	 * Subclasses that collect records override this; the base returns null.
	 */
	public List getRecords() {

		return null;
	}
}
