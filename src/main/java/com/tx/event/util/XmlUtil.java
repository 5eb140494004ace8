/*
 * Converts between a flat string map and a one-level xml document whose root holds one element per
 * entry.
 */
package com.tx.event.util;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 微信支付的 xml 格式：&lt;xml&gt;&lt;key&gt;value&lt;/key&gt;...&lt;/xml&gt;
 */
public class XmlUtil {

    /** map 转 xml，值为 null 的项不写 */
    public static String mapToXml(Map<String, String> map) {
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Entries are written in the map's iteration order, with keys and values inserted as
            // given.
            if (entry.getValue() == null) {
                continue;
            }
            sb.append("<").append(entry.getKey()).append(">").append(entry.getValue())
                    .append("</").append(entry.getKey()).append(">");
        }
        return sb.append("</xml>").toString();
    }

    /** xml 转 map，取根节点下的子节点（值可为 CDATA） */
    public static Map<String, String> doXMLParse(String xml) {
        Map<String, String> map = new HashMap<>();
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement().getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                // Only element children count, so whitespace text between tags is skipped;
                // getTextContent unwraps CDATA, and a repeated name keeps its last value.
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    map.put(node.getNodeName(), node.getTextContent());
                }
            }
        } catch (Exception e) {
            // Any parse failure is printed and the map is returned as it stands, so unparsable xml
            // gives an empty map rather than an exception.
            e.printStackTrace();
        }
        return map;
    }
}
