/*
 * Static helpers for building, writing, parsing and querying W3C DOM trees with the platform JAXP
 * factories. Writers serialize through a Transformer as UTF-8 XML, optionally indented, into a
 * stream, a file or a string; loaders parse from a stream, a file or a string. The stream variants
 * throw, while the file and string variants catch errors, print or log them, and report failure as
 * false or null. Most lookup helpers return null, 0, false or a caller default when the element or
 * its data is missing or malformed.
 */
package cn.fenvinor.util.xml;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class XmlDomUtils {

    private static final String TAG = "XmlDomUtils";

    private XmlDomUtils() {
    }

    /**
     * Returns null when no DocumentBuilder can be configured.
     */
    public static Document createDocument() {
        Document document = null;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }

    // ------------------------------ save document ------------------------------

    public static void saveDocument(Document document, OutputStream outputStream, boolean indent) throws TransformerException {
        // A new factory and transformer are made on each call; the identity transform copies the
        // tree as it is, using the output properties below.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
        transformer.transform(new DOMSource(document), new StreamResult(outputStream));
    }

    /**
     * FileOutputStream truncates an existing file before writing. sync forces the bytes to storage
     * before the stream closes. Any failure returns false, and the file may then be left partly
     * written.
     */
    public static boolean saveDocument(Document document, File file, boolean indent) {
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            saveDocument(document, outputStream, indent);
            outputStream.getFD().sync();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Defaults to indented output.
     */
    public static boolean saveDocument(Document document, File file) {
        return saveDocument(document, file, true);
    }

    /**
     * The bytes are written as UTF-8 but decoded by ByteArrayOutputStream.toString, which uses the
     * platform default charset; returns null on failure.
     */
    public static String saveXml(Document document, boolean indent) {
        String result = null;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            saveDocument(document, outputStream, indent);
            result = outputStream.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // ------------------------------ parse document ------------------------------

    public static Document loadDocument(InputStream inputStream) throws ParserConfigurationException, IOException, SAXException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
    }

    /**
     * A null or missing file returns null without printing anything; a read or parse error prints
     * the trace and returns null.
     */
    public static Document loadDocument(File file) {
        if (file == null || !file.exists()) return null;
        try (InputStream inputStream = new FileInputStream(file)) {
            return loadDocument(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * xml.getBytes uses the default charset; a null string or malformed XML is caught and logged,
     * and null is returned.
     */
    public static Document parseXml(String xml) {
        Document result = null;
        try {
            result = loadDocument(new ByteArrayInputStream(xml.getBytes()));
        } catch (Exception e) {
            Log.w(TAG, "load xml failed: " + e.getMessage());
        }
        return result;
    }

    // ------------------------------ others ------------------------------

    public static void clearChildNodes(Element element) {
        // Removes text, comment and element children alike; attributes are untouched.
        NodeList nodeList = element.getChildNodes();
        // the node list is live, so remove from the end
        for (int i = nodeList.getLength() - 1; i >= 0; i--) {
            Node node = nodeList.item(i);
            element.removeChild(node);
        }
    }

    /**
     * Whitespace counts as content: <a/> is empty, but <a> </a> is not, because of its text node.
     */
    public static boolean isEmptyElement(Element element) {
        return element == null || !(element.hasAttributes() || element.hasChildNodes());
    }

    /**
     * getElementsByTagName searches all descendants in document order, so the match may be nested
     * deeper than a direct child.
     */
    public static Element findElementByTag(Element xml, String tag) {
        if (xml == null || tag == null) return null;
        NodeList xNodeList = xml.getElementsByTagName(tag);
        if (xNodeList == null || xNodeList.getLength() == 0)
            return null;
        return (Element) xNodeList.item(0);
    }

    /**
     * Returns null, not an empty array, when nothing matches.
     */
    public static Element[] findElementsByTag(Element xml, String tag) {
        if (xml == null || tag == null) return null;
        NodeList xNodeList = xml.getElementsByTagName(tag);
        if (xNodeList == null || xNodeList.getLength() == 0)
            return null;
        Element[] elements = new Element[xNodeList.getLength()];
        for (int i = 0; i < xNodeList.getLength(); i++)
            elements[i] = (Element) xNodeList.item(i);
        return elements;
    }

    /**
     * Direct children only, in document order; text and comment nodes are skipped.
     */
    public static List<Element> getChildElements(Element xml) {
        List<Element> result = new ArrayList<>();
        NodeList nodeList = xml.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) result.add((Element) node);
        }
        return result;
    }

    public static String getTagContent(Element xml, String tag) {
        String value = null;
        Element xTag = findElementByTag(xml, tag);
        if (xTag != null) value = xTag.getTextContent();
        return value;
    }

    /**
     * Integer.parseInt rejects surrounding whitespace, so text " 12 " returns def.
     * getFloatTagContent accepts such text because Float.parseFloat trims it.
     */
    public static int getIntTagContent(Element xml, String tag, int def) {
        Element xTag = findElementByTag(xml, tag);
        if (xTag != null) {
            try {
                return Integer.parseInt(xTag.getTextContent());
            } catch (Exception ignore) {
            }
        }
        return def;
    }

    public static float getFloatTagContent(Element xml, String tag, float def) {
        Element xTag = findElementByTag(xml, tag);
        if (xTag != null) {
            try {
                return Float.parseFloat(xTag.getTextContent());
            } catch (Exception ignore) {
            }
        }
        return def;
    }

    /**
     * Returns 0 when the element or attribute is missing or the text does not parse, so a stored 0
     * cannot be told apart from absence.
     */
    public static int getIntAttribute(Element xml, String attr) {
        if (xml != null && xml.hasAttribute(attr)) {
            try {
                return Integer.parseInt(xml.getAttribute(attr));
            } catch (Exception ignore) {
            }
        }
        return 0;
    }

    public static long getLongAttribute(Element xml, String attr) {
        if (xml != null && xml.hasAttribute(attr)) {
            try {
                return Long.parseLong(xml.getAttribute(attr));
            } catch (Exception ignore) {
            }
        }
        return 0;
    }

    /**
     * Gives false unless the attribute reads "true" in any letter case.
     */
    public static boolean getBoolAttribute(Element xml, String attr) {
        if (xml != null && xml.hasAttribute(attr)) {
            try {
                return Boolean.parseBoolean(xml.getAttribute(attr));
            } catch (Exception ignore) {
            }
        }
        return false;
    }

    public static float getFloatAttribute(Element xml, String attr) {
        if (xml != null && xml.hasAttribute(attr)) {
            try {
                return Float.parseFloat(xml.getAttribute(attr));
            } catch (Exception ignore) {
            }
        }
        return 0;
    }

    public static double getDoubleAttribute(Element xml, String attr) {
        if (xml != null && xml.hasAttribute(attr)) {
            try {
                return Double.parseDouble(xml.getAttribute(attr));
            } catch (Exception ignore) {
            }
        }
        return 0;
    }
}
