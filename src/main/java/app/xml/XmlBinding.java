/*
 * Reads annotations by reflection to describe how a class maps to XML: the element tag from
 * PwXmlElement, attribute fields from PwXmlAttr and one text field from PwXmlText.
 * buildXmlInfoList collects these descriptors in a fixed order for XmlParser to look up by tag.
 */
package app.xml;

import com.nordaren.utils.xml.annotation.PwXmlAttr;
import com.nordaren.utils.xml.annotation.PwXmlElement;
import com.nordaren.utils.xml.annotation.PwXmlText;

import logging.Logger2;
import app.xml.model.XmlElementInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class XmlBinding {

    public static XmlElementInfo buildXmlInfo(Class clazz) {
        XmlElementInfo info = null;
        try {
            PwXmlElement anno = (PwXmlElement) clazz.getAnnotation(PwXmlElement.class);
            if (anno != null) {
                String elemName = anno.xmlTag();
                info = new XmlElementInfo(elemName, clazz);
            } else {
                Logger2.d("xml","give a class without type annotation-->PwXmlElement");
                return null;
            }

            // getDeclaredFields skips inherited fields, so annotations on a superclass are not
            // registered; a field with both annotations counts only as an attribute.
            Field[] fields =  clazz.getDeclaredFields();
            for (Field f : fields) {
                PwXmlAttr attr = f.getAnnotation(PwXmlAttr.class);
                if (attr != null) {
                    String attrName = attr.xmlAttr();
                    info.addAttrField(attrName, f);
                } else if (null != f.getAnnotation(PwXmlText.class)) {
                    info.setTextField(f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Returning from finally drops any exception, so a failure partway through gives back
            // the descriptor with only the fields handled so far.
            return info;
        }
    }

    public static List<XmlElementInfo> buildXmlInfoList(Class root,Class second,Class ...cs){
        List<XmlElementInfo> list = new ArrayList<>();
        // The order is root, then second if it is non-null, then each vararg; a class without
        // PwXmlElement adds a null entry.
        list.add(buildXmlInfo(root));
        if(second!=null){
            list.add(buildXmlInfo(second));
        }
        if(null!=cs){
            for(int i=0;i<cs.length;i++){
                list.add(buildXmlInfo(cs[i]));
            }
        }
        return list;
    }
}
