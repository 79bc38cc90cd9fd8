/*
 * Tracks one device-binding attempt from key-value extras. The inherited begin, update and finish
 * all route into the synchronized parse here, which first lets the base class log "log" entries,
 * then fills Wi-Fi, server and user fields and keeps one BindRecord per searched UUID. Later
 * status keys find their record by UUID and change its flags, so a UUID must arrive as
 * "searchedUUID" before its status keys can take effect. finish stamps lastActiveTime before
 * handing off.
 */
package app.stats;

import com.nordaren.utils.NetUtil;

import report.KeyValue;
import logging.Logger2;

import java.util.ArrayList;
import java.util.List;

public class DeviceBindAction extends BaseAction {
    /**
     * Per-device state; otherBound and bindSuccess stay false until a status key naming this UUID
     * arrives.
     */
    public static class BindRecord{
        public String uuid = "";
        public boolean otherBound;
        public boolean bindSuccess;
        public long bindSuccessTime;
    }
    /**
     * Holds at most one record per UUID, in the order the UUIDs were first searched.
     */
    public List<BindRecord> bindRecords = new ArrayList<>();
    public String ssid;
    public String password;
    public String wifiMac;
    public String mgrIp;
    public String serverAddress;
    public String username;
    public int    userId;
    public String location;
    public long   bindBeginTime;
    public long   lastActiveTime;

    @Override
    public boolean finish(boolean isExcp,KeyValue... extras) {
        // Stamped before super.finish, which parses the final extras through this class's parse.
        lastActiveTime = System.currentTimeMillis();
        return super.finish(isExcp,extras);
    }
    @Override
    synchronized public void parse(KeyValue... extras) {
        super.parse(extras);
        for (KeyValue value : extras) {
            // Matched case-sensitively, unlike most keys below, which are lowercased first.
            if(value.key.equals("searchedUUID")) {
                boolean hadSearched = false;
                for(BindRecord record : bindRecords){
                    if(record.uuid.equals(value.value)){
                        hadSearched = true;
                        break;
                    }
                }
                // A duplicate UUID adds no record; parsing goes on with the next key.
                if(hadSearched){
                    continue;
                }
                BindRecord bindRecord = new BindRecord();
                bindRecord.uuid = value.value;
                bindRecords.add(bindRecord);
            } else if (value.key.toLowerCase().equals("otherbind")) {
                // A UUID with no record is ignored; only the first matching record is changed.
                for (BindRecord record : bindRecords) {
                    if (record.uuid.equals(value.value)) {
                        record.otherBound = true;
                        break;
                    }
                }
            }  else if (value.key.toLowerCase().equals("canbind")) {
                for (BindRecord record : bindRecords) {
                    if (record.uuid.equals(value.value)) {
                        record.otherBound = false;
                        break;
                    }
                }
            } else if (value.key.toLowerCase().equals("binderr")) {
                for (BindRecord record : bindRecords) {
                    if (record.uuid.equals(value.value)) {
                        record.bindSuccess = false;
                        break;
                    }
                }
            } else if (value.key.toLowerCase().equals("bindsuc")) {
                for (BindRecord record : bindRecords) {
                    if (record.uuid.equals(value.value)) {
                        record.bindSuccess = true;
                        // Overwritten on each later "bindsuc" for this UUID, so it keeps the last
                        // success time.
                        record.bindSuccessTime = System.currentTimeMillis();
                        break;
                    }
                }
            } else if (value.key.toLowerCase().equals("ssid")) {
                ssid = value.value;
            } else if (value.key.toLowerCase().equals("psw")) {
                password = value.value;
            } else if (value.key.toLowerCase().equals("wifimac")) {
                wifiMac = value.value;
            } else if (value.key.equals("mgrIp")) {

                // the address arrives as a numeric value
                long lv = -1;

                try{
                    // If the value is not a number, lv stays -1; the int cast keeps only the low
                    // 32 bits of larger values.
                    lv = Long.parseLong(value.value);
                }catch (Exception e){

                }


                mgrIp = NetUtil.intToIp((int)lv);
            } else if (value.key.toLowerCase().equals("serveraddr")) {
                serverAddress = value.value;
            } else if (value.key.toLowerCase().equals("username")) {
                username = value.value;
            } else if (value.key.toLowerCase().equals("userid")) {
                // Stays -1 when the value is not a valid int.
                userId = -1;
                try{
                    userId = Integer.parseInt(value.value);
                }catch (Exception e){

                }
            } else if (value.key.toLowerCase().equals("location")) {
                location = value.value;
            } else if (value.key.toLowerCase().equals("bindbegin")) {
                // Takes the time the key arrived; the key's value is ignored.
                bindBeginTime = System.currentTimeMillis();
                Logger2.d("BindLog","======bindbegin " + bindBeginTime);
            }
        }
    }
}
