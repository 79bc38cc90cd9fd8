package com.nordaren.core.sys;

import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a new camera (or battery camera, 4G camera) in reach of the phone that is not on
 * the account's network yet; no radio or camera here. A test's call puts one in reach with the
 * Wi-Fi it can join: it joins when it is sent that Wi-Fi's name and password (smart-config
 * broadcast, access-point config, or a QR code it reads); one with no Wi-Fi (4G, or paired to a
 * base station) is on the cloud already. A joined camera answers the cloud's uuid search once and,
 * once bound, reports the Wi-Fi it joined.
 */
public final class JoiningCamera {
    static final List<JoiningCamera> inReach = new ArrayList<>();

    public final String uuid;
    final String ssid;
    final String password;
    boolean joined;
    /** Set when it was sent the right Wi-Fi name with a wrong password. */
    public boolean passwordRefused;

    private JoiningCamera(String uuid, String ssid, String password) {
        this.uuid = uuid;
        this.ssid = ssid;
        this.password = password;
        this.joined = ssid == null;
    }

    public static JoiningCamera putInReach(String uuid, String ssid, String password) {
        JoiningCamera c = new JoiningCamera(uuid, ssid, password);
        synchronized (inReach) {
            inReach.add(c);
        }
        return c;
    }

    public static void clear() {
        synchronized (inReach) {
            inReach.clear();
        }
    }

    /** Wi-Fi name and password sent to the cameras in reach. */
    static void hear(String ssid, String password) {
        synchronized (inReach) {
            for (JoiningCamera c : inReach) {
                if (c.ssid != null && c.ssid.equals(ssid)) {
                    c.joined = c.password.equals(password == null ? "" : password);
                    c.passwordRefused = !c.joined;
                }
            }
        }
    }

    /** A camera reads the QR code the app shows: "V=1&S=&lt;ssid&gt;&P=&lt;password&gt;&..." in Base64. */
    public static void readQrCode(String text) {
        String ssid = null;
        String password = null;
        for (String part : text.split("&")) {
            if (part.startsWith("S=")) {
                ssid = new String(Base64.decode(part.substring(2), 0));
            } else if (part.startsWith("P=")) {
                password = new String(Base64.decode(part.substring(2), 0));
            }
        }
        hear(ssid, password);
    }

    /** The hot spot a camera opens while it waits for its Wi-Fi ("IPC365_AP-" and its last 4 characters). */
    public String hotSpot() {
        return "IPC365_AP-" + uuid.substring(Math.max(0, uuid.length() - 4));
    }

    /** The camera whose hot spot the phone is on, if it still has one open (it has not joined). */
    static JoiningCamera onHotSpot(String phoneSsid) {
        synchronized (inReach) {
            for (JoiningCamera c : inReach) {
                if (!c.joined && c.hotSpot().equals(phoneSsid)) {
                    return c;
                }
            }
        }
        return null;
    }

    /** The Wi-Fi that each camera taken out of reach joined, by uuid, until it is bound. */
    private static final Map<String, String> joinedWifi = new HashMap<>();

    /** The Wi-Fi that the camera with this uuid joined (null: none), told once, as it is bound. */
    static String takeJoinedWifi(String uuid) {
        synchronized (inReach) {
            return joinedWifi.remove(uuid);
        }
    }

    /** The uuid of a camera that joined, taken out of reach; null while none has. */
    static String takeJoined() {
        synchronized (inReach) {
            for (Iterator<JoiningCamera> it = inReach.iterator(); it.hasNext(); ) {
                JoiningCamera c = it.next();
                if (c.joined) {
                    it.remove();
                    joinedWifi.put(c.uuid, c.ssid);
                    return c.uuid;
                }
            }
        }
        return null;
    }
}
