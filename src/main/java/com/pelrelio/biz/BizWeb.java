/*
 * Resolves server-supplied web addresses by feature key, falling back to built-in defaults, and
 * derives an hourly access key. getWebUrl looks a key up in a JSON configuration string and uses
 * WEB_URLS when that yields nothing. genWebKey2 turns a time into a GMT hour stamp, then
 * substitutes digits, hashes with MD5, substitutes digits again and hashes once more.
 */
package com.pelrelio.biz;

import android.text.TextUtils;

import androidx.annotation.StringDef;

import app.date.DateFormatter;

import com.pelrelio.myutil.JsonUtils;

import debuglog.DebugLogger;

import com.nordaren.utils.CryptoUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * @desc  封装一些功能模块对应的，需要从服务器端下发url地址的信息，便于App升级后之前在其它地方缓存的地址可以被更新。
 */
public class BizWeb {

    /**
     * 网关地址配置项的key
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
            "web_support_cn",                   //国内帮助中心地址字段key
            "web_support_en",                   //国外帮助中心地址字段key
            "web_cloud_cn",                     //国内云服务地址字段key
            "web_cloud_en",                     //国外云服务地址字段key
            "web_data_access_cn",               //国内大数据访问地址字段key
            "web_data_access_en",               //国外大数据访问地址字段key
            "specific_nexht_home",              //特定订购地址字段key
            "customer_service_cn",              //国内客服地址字段key
            "customer_service_en",              //国外客服地址字段key
    })
    public @interface PwGateway {}

    //几个默认的地址
    public static final HashMap<String,String> WEB_URLS = new HashMap<String,String>(){
        {
            // Defaults used by getWebUrl when the configuration has no usable value; each key
            // matches a PwGateway constant, and a key absent here makes getWebUrl return null.
            put("web_support_cn","https://support.cnvendor.example:20443");
            put("web_support_en","https://support.vendor.example");
            put("web_cloud_cn","https://payment.cnvendor.example:20001");
            put("web_cloud_en","https://payen.vendor.example");
            //大数据访问
            put("web_data_access_cn","https://appcn.camcloud.example:20443");
            put("web_data_access_en","https://appint.camcloud.example");
            put("specific_nexht_home","https://www.homepartner.example");
            put("customer_service_cn","http://cl-gateway.camcloud.example:8990");
            put("customer_service_en","http://cl-gateway.camcloud.example:8990");
        }
    };


    public static String DIGITS = "0123456789";
    /**
     * Positional table: the digit at index i of DIGITS is replaced by the character at index i
     * here, so both strings must stay ten characters long and aligned.
     */
    public static String DIGIT_SUBSTITUTION = "cypadmfzjh";

    //将字符串中的数字逐位替换为对应的字母。
    public static String substituteDigits(String str) {
        // Null input yields an empty string, not null.
        if(str == null){
            return "";
        }
        char[] chars = new char[str.length()];
        for(int i =0;i<str.length();i++){
            // Output keeps the input length; for "k3" the 'k' is copied and the '3' becomes
            // DIGIT_SUBSTITUTION.charAt(3).
            if(str.charAt(i)>='0' && str.charAt(i)<='9'){
                for(int j=0;j<DIGITS.length();j++){
                    if(str.charAt(i)==DIGITS.charAt(j)){
                        chars[i] = DIGIT_SUBSTITUTION.charAt(j);
                    }
                }
            }else{
                chars[i] = str.charAt(i);
            }
        }
        return new String(chars);
    }

	//按GMT小时生成网页访问的key。
	public static String genWebKey2(long timeMillis) {
		// Formatting in GMT makes the key independent of the device time zone, and with hour
		// precision every time inside the same GMT hour gives the same ten-digit stamp and hence
		// the same key.
		String originalKey = DateFormatter.formatWithZone2("yyyyMMddHH", timeMillis, TimeZone.getTimeZone("GMT"), Locale.ENGLISH);
		DebugLogger.info("[BizWeb]genWebKey() input = [" + timeMillis + "], key = [" + originalKey + "].");
		String ss = substituteDigits(originalKey);
		String ss2 = CryptoUtils.md5(ss);
		// Only digit characters of the first digest are substituted; letters pass through
		// unchanged before the second hash.
		ss2 = substituteDigits(ss2);
		ss2 = CryptoUtils.md5(ss2);
		return ss2;
	}

    /**
     * 从json字符串中解析出地址标识对应的地址。
     *
     * @param uriModel  地址配置的json字符串。
     * @param uriModel2 地址标识的字符串。
     * @return 解析结果为空时取缺省值；没有缺省值时返回null。
     */
    public static String getWebUrl(String uriModel, String uriModel2) {
        String result = null;
        JSONObject jsonObject;
        if (!TextUtils.isEmpty(uriModel) &&
                (jsonObject = JsonUtils.parseJsonObject(uriModel)) != null) {
            result = JsonUtils.getJsonString(jsonObject, uriModel2);
        }
        // Falls back when the configuration is empty, fails to parse, lacks the key or holds an
        // empty value; for a configuration of {"web_cloud_en":""} and key web_cloud_en the
        // built-in default is returned.
        if (TextUtils.isEmpty(result)) {
            result = WEB_URLS.get(uriModel2);
        }
        return result;
    }


}
