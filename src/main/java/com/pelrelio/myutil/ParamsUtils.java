/*
 * Builds JSON-like request parameter strings by hand, an array from varargs and an object from a
 * string map, and logs each result. No value is escaped.
 */
package com.pelrelio.myutil;

import java.util.Map;

import debuglog.DebugLogger;

/**
 * 请求参数 转换工具类
 */
public class ParamsUtils {

    /**
     * 转换数组字符串
     * @param params
     * @return
     */
    public static String toArrayParams(Object... params){
        StringBuilder sb = new StringBuilder("");
        sb.append('[');
        for(int i=0;i<params.length;i++){
            // Only Integer values go in bare; every other type, including Long or Double, is
            // quoted, and null becomes "null" in quotes. (1024, "abc") gives [1024,"abc"].
            if(params[i] instanceof Integer){ //, 1024,
                sb.append(params[i]);
            }else { //, "abc",
                sb.append('"').append(params[i]).append('"');
            }
            if(i!=params.length-1){
                sb.append(',');
            }
        }
        sb.append(']');
        DebugLogger.g("[ParamsUtils]toArrayParams : " + sb.toString());
        return sb.toString();
    }

    /**
     * 转换 JSON 对象字符串
     * @param map
     * @return
     */
    public static String toJsonObjectParams(Map<String,String> map){
        StringBuilder sb = new StringBuilder("");
        sb.append('{');
        Object[] keys = map.keySet().toArray();
        for(int i=0;i<keys.length;i++){
            // Values are inserted verbatim without quotes, so {a=1} gives {"a":1}, and a string
            // value must already carry its own quotes. Key order follows the map's iteration
            // order.
            sb.append('"').append(keys[i]).append('"').append(':').append(map.get(keys[i]));
            if(i!=keys.length-1){
                sb.append(',');
            }
        }
        sb.append('}');
        DebugLogger.g("[ParamsUtils]toJSONObjectParams : " + sb.toString());
        return sb.toString();
    }
}
