/*
 * Robolectric tests of XmlConfig and XmlDomUtils. Sample has one field of each kind the key-value
 * map handles, plus a nested Child and lists, each read in onLoad and written in onSave under the
 * same key, so a save then load must return every value. The last test parses one small document
 * and checks lookup, attribute and content parsing, and save and reload.
 */
package cn.fenvinor.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class XmlConfigTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The smallest nested config: one string under label, so nested objects and lists of objects
     * can be checked through it.
     */
    public static class Child extends XmlConfig {
        String label = "none";

        @Override
        protected void onLoad(KeyValueMap kv) {
            label = kv.getString("label", "none");
        }

        @Override
        protected void onSave(KeyValueMap kv) {
            kv.putString("label", label);
        }
    }

    public static class Sample extends XmlConfig {
        boolean enabled = false;
        int count = -1;
        short port = -1;
        double ratio = 0;
        String title = "default";
        Child child;
        List<String> names;
        List<Integer> numbers;
        List<Child> children;

        @Override
        protected void onLoad(KeyValueMap kv) {
            // Each default equals the field's initial value, so a file without that key leaves the
            // field as built.
            enabled = kv.getBoolean("enabled", false);
            count = kv.getInt("count", -1);
            port = kv.getShort("port", (short) -1);
            ratio = kv.getDouble("ratio", 0);
            title = kv.getString("title", "default");
            // Objects and lists take no default; the other test expects child and numbers still
            // null after a failed load.
            child = kv.getObject("child", Child.class);
            names = kv.getList("names", String.class);
            numbers = kv.getList("numbers", Integer.class);
            children = kv.getList("children", Child.class);
        }

        @Override
        protected void onSave(KeyValueMap kv) {
            kv.putBoolean("enabled", enabled);
            kv.putInt("count", count);
            kv.putShort("port", port);
            kv.putDouble("ratio", ratio);
            kv.putString("title", title);
            kv.putObject("child", child);
            kv.putList("names", names);
            kv.putList("numbers", numbers);
            kv.putList("children", children);
        }
    }

    private static Child child(String label) {
        Child child = new Child();
        child.label = label;
        return child;
    }

    @Test
    public void savedConfigLoadsBackEveryValue() {
        Sample saved = new Sample();
        saved.enabled = true;
        saved.count = 42;
        saved.port = 8080;
        saved.ratio = 2.5;
        // Non-ASCII text and XML's special characters & and < check that text is escaped on save
        // and restored on load.
        saved.title = "标题 & <title>";
        saved.child = child("inner");
        saved.names = Arrays.asList("a", "b");
        // 100000 is beyond a short's range, so it shows list items come back whole as Integer.
        saved.numbers = Arrays.asList(7, -3, 100000);
        saved.children = Arrays.asList(child("x"), child("y"));
        File file = new File(folder.getRoot(), "config.xml");
        assertTrue(saved.saveToFile(file));

        Sample loaded = new Sample();
        assertTrue(loaded.loadFromFile(file));
        assertTrue(loaded.enabled);
        assertEquals(42, loaded.count);
        assertEquals(8080, loaded.port);
        assertEquals(2.5, loaded.ratio, 0);
        assertEquals("标题 & <title>", loaded.title);
        assertEquals("inner", loaded.child.label);
        assertEquals(Arrays.asList("a", "b"), loaded.names);
        assertEquals(Arrays.asList(7, -3, 100000), loaded.numbers);
        assertEquals(2, loaded.children.size());
        assertEquals("y", loaded.children.get(1).label);
    }

    @Test
    public void missingFileLoadsDefaults() {
        Sample loaded = new Sample();
        assertFalse(loaded.loadFromFile(new File(folder.getRoot(), "none.xml")));
        assertEquals(-1, loaded.count);
        assertEquals("default", loaded.title);
        assertNull(loaded.child);
        assertNull(loaded.numbers);
    }

    @Test
    public void domUtilsParseFindAndReadAttributes() {
        Document document = XmlDomUtils.parseXml(
                "<root><a n=\"5\" on=\"TRUE\" f=\"1.5\"/><b><a n=\"x\"/></b><c> 7 </c><d>9</d></root>");
        Element root = document.getDocumentElement();
        Element[] all = XmlDomUtils.findElementsByTag(root, "a");
        assertEquals(2, all.length);
        // findElementByTag returns the first of the same matches, in document order.
        assertEquals(all[0], XmlDomUtils.findElementByTag(root, "a"));
        // No match gives null, not an empty array.
        assertNull(XmlDomUtils.findElementsByTag(root, "z"));
        // Only direct children count: a, b, c and d, not the a inside b.
        assertEquals(4, XmlDomUtils.getChildElements(root).size());
        assertEquals(5, XmlDomUtils.getIntAttribute(all[0], "n"));
        // An n that does not parse as a number gives 0.
        assertEquals(0, XmlDomUtils.getIntAttribute(all[1], "n"));
        // TRUE in upper case still reads as true.
        assertTrue(XmlDomUtils.getBoolAttribute(all[0], "on"));
        assertEquals(1.5f, XmlDomUtils.getFloatAttribute(all[0], "f"), 0);
        // The spaces around 7 keep c from parsing, so the default -1 comes back, while d gives 9.
        assertEquals(-1, XmlDomUtils.getIntTagContent(root, "c", -1));
        assertEquals(9, XmlDomUtils.getIntTagContent(root, "d", -1));
        // Malformed XML gives null rather than an exception.
        assertNull(XmlDomUtils.parseXml("<broken>"));

        File file = new File(folder.getRoot(), "doc.xml");
        assertTrue(XmlDomUtils.saveDocument(document, file));
        Document reloaded = XmlDomUtils.loadDocument(file);
        assertEquals("9", XmlDomUtils.getTagContent(reloaded.getDocumentElement(), "d"));
    }
}
