/*
 * Names language codes as ints, lists two sets of supported codes, and maps two-letter language
 * tags to those codes; an instance just holds one code.
 */
package com.nordaren.core.model;

import java.util.HashMap;
import java.util.Map;

public class XmLanguage {
    public final static int ENGLISH = 0;
    public final static int CHINESE_S = 1;
    public final static int SPANISH = 4;
    public final static int JAPANESE = 5;
    public final static int FRENCH = 7;
    public final static int GERMAN = 8;
    public final static int PORTUGAL = 9;
    public final static int KOREAN = 16;    

    /**
     * A four-entry subset of SupportLangType2, which holds all eight constants.
     */
    public final static int[] SupportLangType = {ENGLISH, CHINESE_S, JAPANESE, PORTUGAL};
    public final static int[] SupportLangType2 = {ENGLISH, CHINESE_S, SPANISH, JAPANESE, FRENCH, GERMAN, PORTUGAL, KOREAN};

    /**
     * Built with an instance initializer in an anonymous HashMap subclass; get returns null for a
     * tag not listed, such as "it".
     */
    public final static Map<String, Integer> MAP_LAN_CODE_TO_TYPE = new HashMap<String, Integer>() {
        {
            put("en", ENGLISH);
            put("zh", CHINESE_S);
            put("es", SPANISH);
            put("ja", JAPANESE);
            put("fr", FRENCH);
            put("de", GERMAN);
            put("pt", PORTUGAL);
            put("ko", KOREAN);            
        }
    };

    private int langType;

    public int getLangType() {
        return langType;
    }

    public void setLangType(int langType) {
        this.langType = langType;
    }

    public XmLanguage() {
    }

    public XmLanguage(int lang) {
        this.langType = lang;
    }

}
