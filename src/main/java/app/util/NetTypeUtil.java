/*
 * Classifies the current network by resolving a fixed host name and matching the returned address
 * against signatures from NetConfigManager. The resulting code is wrapped in an XmNetTypeInfo.
 * Helpers also pack two values into an int and print an int IPv4 address lowest byte first.
 */
package app.util;

import app.netconfig.ConfigProvider;
import app.netconfig.NetConfigManager;

import com.nordaren.core.model.XmNetTypeInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetTypeUtil {

    public static XmNetTypeInfo getNetTypeInfo() {
        String host = "isp-test.camera-cloud.example";
        String siganature = "";
        try {
            // This is a blocking DNS lookup, which Android does not allow on the main thread; an
            // unresolvable host gives null instead of a type.
            siganature = InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            return null;
        }
        int netType = getNetTypeByIp(siganature);
        return new XmNetTypeInfo(netType);
    }

    public static int getNetTypeByIp(String ip) {
        ConfigProvider configProvider = NetConfigManager.getInstance();
        String pubIp = ip;
        // Signatures are checked in order and the first equal one wins; an address matching none
        // falls back to 0, the same code as net_world and net_edu.
        if (pubIp.equals(configProvider.getSignature("net_world"))) {
            return 0;
        }
        if (pubIp.equals(configProvider.getSignature("net_edu"))) {
            return 0;
        }
        if (pubIp.equals(configProvider.getSignature("net_tel"))) {
            return 1;
        }
        if (pubIp.equals(configProvider.getSignature("net_cnc"))) {
            return 2;
        }
        if (pubIp.equals(configProvider.getSignature("net_cmc"))) {
            return 3;
        }
        return 0;

    }

    public static int packIpSegments(int highByte, int lowByte) {
        return (highByte << 8) + lowByte;
    }

    public static String ipIntToString(int ip) {
        StringBuffer sb = new StringBuffer("");
        sb.append(String.valueOf((ip & 0x000000FF)));
        sb.append(".");
        sb.append(String.valueOf((ip & 0x0000FFFF) >>> 8));
        sb.append(".");
        sb.append(String.valueOf((ip & 0x00FFFFFF) >>> 16));
        sb.append(".");
        sb.append(String.valueOf(ip >>> 24));
        return sb.toString();
    }

    public static String ipIntToDotted(int ip) {
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

}
