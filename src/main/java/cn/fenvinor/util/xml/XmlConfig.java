/*
 * Maps a subclass's settings onto a flat XML layout and back. loadFromFile parses a document and
 * wraps its root in a KeyValueMap that indexes the direct child elements by their name attribute,
 * then hands that map to onLoad. saveToFile does the reverse: onSave fills a fresh map, and the
 * map's elements replace the root's children. Scalars and strings become item elements, nested
 * XmlConfig objects become node elements that recurse through the same load/save pair, and lists
 * become list elements. Nested objects and list entries are created with newInstance, so their
 * classes need an accessible no-argument constructor, or they read back as null or are skipped.
 */
package cn.fenvinor.util.xml;

import android.util.Log;

import cn.fenvinor.util.NumberUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class XmlConfig {

    private static final String TAG = "XmlConfig";

    /**
     * Tag of the document element written by saveToFile; loading does not check it, so any root
     * tag is accepted.
     */
    protected static final String ROOT_TAG = "config";

    /**
     * The tag marks the kind of entry: node for a nested XmlConfig, item for scalars and strings,
     * list for lists. Reading goes by the name attribute and the requested type, not by the tag.
     */
    protected static final String TAG_NODE = "node";
    protected static final String TAG_ITEM = "item";
    protected static final String TAG_LIST = "list";

    /**
     * Every entry carries its key in name; value holds the text form of scalars, while strings go
     * into the element text.
     */
    protected static final String ATTR_NAME = "name";
    protected static final String ATTR_VALUE = "value";

    /**
     * Returns true only when the file parsed. A missing or malformed file still calls onLoad with
     * an empty map, so the subclass falls back to its defaults; an exception thrown by onLoad is
     * printed but does not change the result.
     */
    public boolean loadFromFile(File file) {
        Document xDocument = XmlDomUtils.loadDocument(file);
        try {
            if (xDocument == null) {
                loadFromElement(null);
            } else
                loadFromElement(xDocument.getDocumentElement());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xDocument != null;
    }

    /**
     * Builds a new document with a config root, fills it through onSave, then writes it indented
     * through XmlDomUtils. Returns false if filling throws or writing fails, and in the first case
     * the file is not touched.
     */
    public boolean saveToFile(File file) {
        Document document = XmlDomUtils.createDocument();
        try {
            // create root tag
            Element xRootTag = document.createElement(ROOT_TAG);
            saveToElement(xRootTag);
            document.appendChild(xRootTag);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return XmlDomUtils.saveDocument(document, file);
    }


    /**
     * Runs loadElement before onLoad so the getters see the element's named children; with a null
     * element the map stays empty and every get returns its default or null.
     */
    void loadFromElement(Element element) {
        KeyValueMap kvMap = new KeyValueMap(element);
        kvMap.loadElement();
        onLoad(kvMap);
    }

    /**
     * onSave runs first to collect elements in the map, then saveElement replaces the element's
     * children with them. Attributes on element, such as the name of a nested node, stay in place.
     */
    void saveToElement(Element element) {
        KeyValueMap kvMap = new KeyValueMap(element);
        onSave(kvMap);
        kvMap.saveElement();
    }

    protected abstract void onLoad(KeyValueMap kv);

    protected abstract void onSave(KeyValueMap kv);

    /**
     * Creates the element in the parent's document but does not attach it; KeyValueMap.saveElement
     * or writeListNode appends it later.
     */
    private static Element createElement(Element parent, String tag, String name) {
        Document xDocument = parent.getOwnerDocument();
        Element element = xDocument.createElement(tag);
        element.setAttribute(ATTR_NAME, name);
        return element;
    }

    /**
     * DOM getAttribute yields an empty string when the attribute is absent, which loadElement
     * treats as unnamed.
     */
    private static String getElementId(Element element) {
        return element.getAttribute(ATTR_NAME);
    }

    private static void writePrimitiveNode(Element element, String value) {
        element.setAttribute(ATTR_VALUE, value);
    }

    /**
     * Falls back to text content, so an entry written by putString, e.g. <item name="n">5</item>,
     * still reads as 5 through getInt.
     */
    private static String readPrimitiveNode(Element element) {
        if (element.hasAttribute(ATTR_VALUE))
            return element.getAttribute(ATTR_VALUE);
        else
            return element.getTextContent();
    }

    private static void writeStringNode(Element element, String value) {
        element.setTextContent(value);
    }

    private static String readStringNode(Element element) {
        return element.getTextContent();
    }

    private static void writeObjectNode(Element element, XmlConfig object) {
        try {
            object.saveToElement(element);
        } catch (Exception e) {
            e.printStackTrace();
            // saveToFile then fails rather than write a partial node
            throw e;
        }
    }

    /**
     * Instantiates clazz reflectively and loads it from element; returns null when construction or
     * loading throws.
     */
    private static <T extends XmlConfig> T readObjectNode(Element element, Class<T> clazz) {
        try {
            T t = clazz.newInstance();
            t.loadFromElement(element);
            return t;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Children are named by their index, but items of unsupported types such as Boolean are
     * dropped while the index still advances: ["a", true, 3] writes items named 0 and 2. Numbers
     * are stored through toString.
     */
    private static void writeListNode(Element parent, List<?> list) {
        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            Element element = null;
            String key = String.valueOf(i);
            if (item instanceof XmlConfig) {
                element = createElement(parent, TAG_NODE, key);
                writeObjectNode(element, (XmlConfig) item);
            } else if (item instanceof String) {
                element = createElement(parent, TAG_ITEM, key);
                writeStringNode(element, (String) item);
            } else if (item instanceof Number) {
                element = createElement(parent, TAG_ITEM, key);
                writePrimitiveNode(element, item.toString());
            }
            if (element != null) parent.appendChild(element);
        }
    }

    /**
     * The entry type comes from clazz, not from the tag or name, and children are taken in
     * document order. Entries that fail to build or parse are skipped, so the result can be
     * shorter than the stored list. Numbers are read from the value attribute only, which matches
     * how writeListNode stores them.
     */
    @SuppressWarnings("unchecked")
    private static <T> List<T> readListNode(Element parent, Class<T> clazz) {
        ArrayList<T> list = new ArrayList<>();
        NodeList childNodes = parent.getChildNodes();
        // children are TAG_NODE or TAG_ITEM elements
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            if (!(node instanceof Element)) continue;
            Element element = (Element) node;

            if (XmlConfig.class.isAssignableFrom(clazz)) {
                try {
                    T obj = clazz.newInstance();
                    ((XmlConfig) obj).loadFromElement(element);
                    list.add(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (String.class.isAssignableFrom(clazz)) {
                String value = element.getTextContent();
                if (value != null) list.add((T) value);
            } else if (Number.class.isAssignableFrom(clazz)) {
                // A null result from NumberUtils.parseNumber drops the entry.
                Number number = NumberUtils.parseNumber((Class<? extends Number>) clazz, element.getAttribute(ATTR_VALUE));
                if (number != null) list.add((T) number);
            }
        }
        return list;
    }

    /**
     * Holds the direct children of one element, keyed by name. On load it is a lookup table over
     * existing nodes. On save, each put builds a detached element that replaces any earlier one
     * under the same key, and it reaches the DOM only when saveElement runs. With a null root,
     * puts do nothing and gets find nothing.
     */
    public static class KeyValueMap {
        final Element mRoot;
        final Map<String, Element> mElements;

        public KeyValueMap(Element root) {
            mRoot = root;
            mElements = new HashMap<>();
        }

        public void loadElement() {
            if (mRoot == null) return;
            mElements.clear();
            NodeList childNodes = mRoot.getChildNodes();
            for (int j = 0; j < childNodes.getLength(); j++) {
                Node node = childNodes.item(j);
                if (!(node instanceof Element)) continue;
                Element element = (Element) node;
                String elementId = getElementId(element);
                if (elementId == null || elementId.length() == 0) continue;
                // A later sibling with the same name overwrites an earlier one.
                mElements.put(elementId, element);
            }
        }

        /**
         * Removes every existing child, including whitespace text nodes, then appends the
         * collected elements. HashMap iteration decides their order, so the output order need not
         * match the put order.
         */
        public void saveElement() {
            if (mRoot == null) return;
            // clear root
            if (mRoot.hasChildNodes()) {
                NodeList nodeList = mRoot.getChildNodes();
                // Walks backwards because the child list is live and shrinks with each removal.
                for (int i = nodeList.getLength() - 1; i >= 0; i--) {
                    Node node = nodeList.item(i);
                    mRoot.removeChild(node);
                }
            }
            // filled node
            for (Element element : mElements.values()) {
                if (element == null) continue;
                mRoot.appendChild(element);
            }
        }

        // ------------------------------ primitive ------------------------------

        private void putValue(String key, String value) {
            // Without a root there is no document to create elements in, so the value is dropped.
            if (mRoot == null) return;
            Element elem = createElement(mRoot, TAG_ITEM, key);
            writePrimitiveNode(elem, value);
            mElements.put(key, elem);
        }

        private String getValue(String key) {
            Element elem = mElements.get(key);
            if (elem == null) return null;
            return readPrimitiveNode(elem);
        }

        public void putBoolean(String key, boolean value) {
            putValue(key, String.valueOf(value));
        }

        /**
         * Boolean.parseBoolean never fails: a present value other than "true" in any letter case
         * gives false, not def.
         */
        public boolean getBoolean(String key, boolean def) {
            String value = getValue(key);
            if (value != null) {
                try {
                    def = Boolean.parseBoolean(value);
                } catch (Exception ignore) {
                    Log.w(TAG, "parse boolean failed: " + key);
                }
            }
            return def;
        }

        public void putByte(String key, byte value) {
            putValue(key, String.valueOf(value));
        }

        /**
         * Out-of-range or non-numeric text keeps def and logs a warning; e.g. "200" does not fit a
         * byte, so def is returned.
         */
        public byte getByte(String key, byte def) {
            String value = getValue(key);
            if (value != null) {
                try {
                    def = Byte.parseByte(value);
                } catch (Exception ignore) {
                    Log.w(TAG, "parse byte failed: " + key);
                }
            }
            return def;
        }

        public void putShort(String key, short value) {
            putValue(key, String.valueOf(value));
        }

        public short getShort(String key, short def) {
            String value = getValue(key);
            if (value != null) {
                try {
                    def = Short.parseShort(value);
                } catch (Exception ignore) {
                    Log.w(TAG, "parse short failed: " + key);
                }
            }
            return def;
        }

        public void putInt(String key, int value) {
            putValue(key, String.valueOf(value));
        }

        public int getInt(String key, int def) {
            String value = getValue(key);
            if (value != null) {
                try {
                    def = Integer.parseInt(value);
                } catch (Exception ignore) {
                    Log.w(TAG, "parse int failed: " + key);
                }
            }
            return def;
        }

        public void putLong(String key, long value) {
            putValue(key, String.valueOf(value));
        }

        public long getLong(String key, long def) {
            String value = getValue(key);
            if (value != null) {
                try {
                    def = Long.parseLong(value);
                } catch (Exception ignore) {
                    Log.w(TAG, "parse long failed: " + key);
                }
            }
            return def;
        }

        public void putFloat(String key, float value) {
            putValue(key, String.valueOf(value));
        }

        /**
         * Float.parseFloat trims surrounding whitespace and accepts forms such as "1e3" or "NaN".
         */
        public float getFloat(String key, float def) {
            String value = getValue(key);
            if (value != null) {
                try {
                    def = Float.parseFloat(value);
                } catch (Exception ignore) {
                    Log.w(TAG, "parse float failed: " + key);
                }
            }
            return def;
        }

        public void putDouble(String key, double value) {
            putValue(key, String.valueOf(value));
        }

        public double getDouble(String key, double def) {
            String value = getValue(key);
            if (value != null) {
                try {
                    def = Double.parseDouble(value);
                } catch (Exception ignore) {
                    Log.w(TAG, "parse double failed: " + key);
                }
            }
            return def;
        }

        // ------------------------------ object ------------------------------

        public void putString(String key, String value) {
            // A null value writes nothing, so a later getString for that key returns def.
            if (mRoot == null || value == null) return;
            Element elem = createElement(mRoot, TAG_ITEM, key);
            writeStringNode(elem, value);
            mElements.put(key, elem);
        }

        /**
         * Reads element text only: an entry that holds a value attribute and no children yields an
         * empty string rather than def.
         */
        public String getString(String key, String def) {
            Element element = mElements.get(key);
            if (element == null) return def;
            return readStringNode(element);
        }

        /**
         * The nested object saves into a node element that keeps its name attribute, because
         * saveElement clears children only.
         */
        public void putObject(String key, XmlConfig value) {
            if (mRoot == null || value == null) return;
            Element elem = createElement(mRoot, TAG_NODE, key);
            writeObjectNode(elem, value);
            mElements.put(key, elem);
        }

        /**
         * Returns null both when the key is absent and when the object cannot be built.
         */
        public <T extends XmlConfig> T getObject(String key, Class<T> clazz) {
            Element elem = mElements.get(key);
            if (elem == null) return null;
            return readObjectNode(elem, clazz);
        }

        public void putList(String key, List<?> value) {
            if (mRoot == null || value == null) return;
            Element elem = createElement(mRoot, TAG_LIST, key);
            writeListNode(elem, value);
            mElements.put(key, elem);
        }

        /**
         * Returns null for a missing key, but an empty list for a list element with no usable
         * children.
         */
        public <T> List<T> getList(String key, Class<T> clazz) {
            Element elem = mElements.get(key);
            if (elem == null) return null;
            return readListNode(elem, clazz);
        }

    }

}
