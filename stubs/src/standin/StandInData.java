/*
 * Stand-in support: the stand-in server's starting data, read from one XML file whose child
 * elements are records (element name = kind, attributes = fields).
 */
package standin;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public final class StandInData {
    private final Map<String, List<Map<String, String>>> records = new LinkedHashMap<>();

    static StandInData load(String file) throws IOException {
        StandInData data = new StandInData();
        try (InputStream in = file != null ? new FileInputStream(file)
                : StandInData.class.getResourceAsStream("/standin/data.xml")) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getDocumentElement().getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
                Element e = (Element) nodes.item(i);
                Map<String, String> record = new LinkedHashMap<>();
                NamedNodeMap attributes = e.getAttributes();
                for (int a = 0; a < attributes.getLength(); a++) {
                    record.put(attributes.item(a).getNodeName(), attributes.item(a).getNodeValue());
                }
                data.records(e.getTagName()).add(record);
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        return data;
    }

    /** The records of one kind, in file order; the list is live, so the parts change it in place. */
    public synchronized List<Map<String, String>> records(String kind) {
        return records.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    /** The first record of the kind whose field holds the value, or null. */
    public synchronized Map<String, String> find(String kind, String field, String value) {
        if (value == null) return null;
        for (Map<String, String> record : records(kind)) {
            if (value.equals(record.get(field))) return record;
        }
        return null;
    }
}
