/*
 * Pull-parses XML into trees of XmlNode objects described by XmlBinding descriptors. parseAsset
 * opens an asset stream, and parseStream wraps it in a UTF-8 pull parser and builds the descriptor
 * list. parseXml then walks the events with a stack: the start tag of a registered class creates
 * and pushes an instance, and its end tag pops it and attaches it to the node below. Only an
 * element of the root class can start a tree, and finished trees are returned in document order.
 */
package app.xml;

import android.content.Context;
import android.util.Xml;

import app.xml.model.XmlElementInfo;
import app.xml.model.XmlNode;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;

public class XmlParser extends XmlBinding {
    public static XmlElementInfo findInfoByTag(String tag, List<XmlElementInfo> list) {
        // Linear scan in which the first match wins, so if two classes share a tag, the one
        // earlier in the list (root, then second, then varargs) is used.
        for (XmlElementInfo info : list) {
            final String name = info.getTag();
            if (name.equals(tag)) return info;
        }

        return null;
    }

    public static <T> ArrayList<T> parseAsset(Context context, String filename, Class<T> root, Class second, Class... cls) throws Exception {
        InputStream inputStream = context.getAssets().open(filename);
        return parseStream(inputStream, root,second,cls);
    }

    public static <T> ArrayList<T> parseStream(InputStream inputStream, Class<T> root,Class second,Class ...cs) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "UTF-8");


        Stack<XmlNode> stack = new Stack<>();
        List<XmlElementInfo> list = buildXmlInfoList(root,second,cs);
        return parseXml(root, parser, stack, list);
    }

    // Builds the node tree; nodes left at the top level are returned
    public static <T> ArrayList<T> parseXml(Class<T> root, XmlPullParser parser, Stack<XmlNode> stack, List<XmlElementInfo> list) throws Exception {
        // Trace for <a><b/></a> with a as root and b registered: a is pushed, then b is pushed,
        // b's end tag pops it and adds it as a child of a, and a's end tag empties the stack, so a
        // joins the result.
        int eventType = parser.getEventType();
        ArrayList<T> rootInstance = new ArrayList<>();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.END_TAG:
                    // An end tag with nothing open, such as one for a skipped top-level element,
                    // or one for a tag without a registered class, is ignored.
                    if (stack.size() == 0 || findInfoByTag(parser.getName(), list) == null) break;

                    XmlNode node = stack.pop();
                    if (stack.size() > 0) {
                        XmlNode pNode = stack.peek();
                        node.setParent(pNode);
                        pNode.addChild(node);
                    } else if (stack.size() == 0) {
                        rootInstance.add((T) node);
                    }

                    break;
                case XmlPullParser.START_TAG:
                    XmlElementInfo elem = findInfoByTag(parser.getName(), list);

                    if (elem != null && (stack.size() != 0 || elem.getElementClass() == root)) {
                        // newInstance needs an accessible no-argument constructor, and the cast
                        // below fails unless the class extends XmlNode.
                        Object current = elem.getElementClass().newInstance();
                        stack.push((XmlNode) current);

                        // Attributes are set as raw strings, so bound fields must be String. An
                        // attribute without a mapped field is skipped.
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            String attrName = parser.getAttributeName(i);
                            Field f = elem.getAttrField(attrName);
                            if (f == null) {
                                continue;
                            }

                            String attrv = parser.getAttributeValue(i);
                            f.setAccessible(true);
                            f.set(current, attrv);
                        }

                        String txt = parser.getText();
                        if (null != txt) {
                            Field f = elem.getTextField();
                            f.setAccessible(true);
                            f.set(current, txt);
                        }
                    }
                    break;
            }
            // Events other than start and end tags, such as text, fall through the switch and are
            // skipped.
            eventType = parser.next();
        }

        return rootInstance;
    }
}
