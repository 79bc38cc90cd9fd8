/*
 * Converts between text, JSON, dates and bytes; parse failures are printed and reported as null
 * rather than thrown.
 */
package app.util;

import com.nordaren.utils.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类型变换工具
 */
public class ConvertUtil {

  /**
   * 将字符串转换成时间
   *
   * @param strDate  "yyyy-MM-dd HH:mm:ss"
   */
  public static Date parseDate(String strDate){
    // Each call makes a new formatter, so no formatter instance is shared between threads; the
    // default time zone applies, and text that fails to parse yields null.
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Date date = null;
    try {
      date = df.parse(strDate);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return date;
  }

  /**
   * json转换成Map
   */
  public static Map<String, String> jsonToMap(String json){
    Map<String, String> result = new HashMap<String, String>();
    JSONObject jsonObject = null;
    try {
      jsonObject = new JSONObject(json);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Invalid JSON returns null rather than an empty map, so callers must check for null.
    if (jsonObject == null) {
      return null;
    }

    Iterator it = jsonObject.keys();
    while (it.hasNext()) {
      String str = (String) it.next();
      String res = "";
      try {
        res = jsonObject.getString(str);
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Keys whose value reads as empty, or whose value cannot be read as a string, are left out
      // of the map.
      if (StringUtils.isNotEmpty(res)) {
        result.put(str, res);
      }
    }
    return result;
  }

  /**
   * 将int转换为byte数组
   */
  public static byte[] intToBytes(int value) {
    // Always 4 bytes, little-endian, two's complement: -1 gives FF FF FF FF.
    byte[] b = new byte[4];
    for (int i = 0; i < b.length; i++) {
      int offset = i * 8;
      // The unsigned shift followed by the cast keeps only the low byte, so 0x12345678 gives 78 56
      // 34 12.
      b[i] = (byte) (value >>> offset);
    }
    return b;
  }
}
