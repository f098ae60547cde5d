/*
 * Serializes a HashMap into the root and rec XML that MapXmlParser reads back. String entries
 * become elements named by their key. The entry keyed "list" holds an ArrayList of HashMap, and
 * each map is written as a rec element with one child per entry.
 */
package com.obritor.paipaidianjoy.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

public final class MapXmlWriter {

	/**
	 * Convert a hash map object to xml format
	 * 
	 * @param params
	 *            compose with (String->String) and optional (String->ArrayList[
	 *            (String->String) ]) items
	 * @return utf8 xml text
	 * @throws IOException
	 *             convert failed
	 */
	public static String buildXml(HashMap params) throws IOException {
		StringWriter writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		serializer.startDocument("utf-8", true);
		serializer.startTag(null, "root");

		Set entries = params.entrySet();
		Iterator iter = entries.iterator();
		Map.Entry entry = null;
		// Elements follow HashMap iteration order, so their order in the output is not fixed.
		while (iter.hasNext()) {
			entry = (Map.Entry) iter.next();
			// Keys are used as element names as they are. A non-String key or value, or a "list"
			// value that is not an ArrayList of HashMap, throws ClassCastException.
			String key = (String) entry.getKey();
			if (key.equals("list")) {
				// array list
				ArrayList<HashMap> arr = (ArrayList<HashMap>) entry.getValue();
				// Example: {userid=7, list=[{goodid=5}]} gives
				// <root><userid>7</userid><rec><goodid>5</goodid></rec></root>, with the two
				// top-level parts in either order.
				for (HashMap map : arr) {
					serializer.startTag(null, "rec");

					Set subEntries = map.entrySet();
					Iterator subIter = subEntries.iterator();
					Map.Entry subEntry = null;
					while (subIter.hasNext()) {
						subEntry = (Map.Entry) subIter.next();
						String subKey = (String) subEntry.getKey();
						String subValue = (String) subEntry.getValue();
						serializer.startTag(null, subKey);
						serializer.text(subValue);
						serializer.endTag(null, subKey);
					}

					serializer.endTag(null, "rec");
				}
			} else {
				// a single string
				String value = (String) entry.getValue();
				serializer.startTag(null, key);
				serializer.text(value);
				serializer.endTag(null, key);
			}
		}

		serializer.endTag(null, "root");
		serializer.endDocument();
		return writer.toString();
	}
}
