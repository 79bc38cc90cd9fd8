/*
 * Times two start-up phases, initialisation and location, and records location, server code and
 * manager address from extras, on top of the error-code counting it inherits. begin stamps
 * initBeginTime; parse stamps phase times as their keys arrive and sets initEnded and
 * locationEnded on the end keys. finish runs the inherited finish, which parses its own extras
 * first, so end keys passed to finish count, then reports completion only once both phases have
 * ended.
 */
package app.stats;

import com.nordaren.utils.TimeUtil;

import report.KeyValue;
import logging.Logger2;

import java.util.Map;

public class InitAction extends ErrCodeAction {
    public long initBeginTime;
    public long initEndTime;
    public long locationBeginTime;
    public long locationEndTime;
    public String lastLocation = "";
    public String curLocation = "";
    public String serverCode = "";
    public String mgrIp = "";
    /**
     * Once set, neither flag is cleared by any method here.
     */
    public boolean locationEnded;
    public boolean initEnded;
    @Override
    synchronized public boolean finish(boolean isExcp,KeyValue... extras) {

        super.finish(isExcp,extras);

        Logger2.d("initloger","logFinish " + initEnded + " " + locationEnded);
        // True only when both "initend" and "locationend" have been seen in any call so far, e.g.
        // initend in an update and locationend in finish.
        return initEnded && locationEnded;
    }

    @Override
    public void begin(KeyValue... extras) {
        Logger2.d("initloger","logBegin---- ");
        super.begin(extras);
        // Set after super.begin, so it replaces any time an "initbegin" key in these extras
        // recorded.
        initBeginTime = System.currentTimeMillis();
    }

    @Override
    synchronized public void parse(KeyValue... extras) {
        super.parse(extras);
        for (KeyValue value : extras) {
            // Keys are lowercased before matching, so "InitEnd" and "initend" are handled alike;
            // keys not listed are ignored.
            switch (value.key.toLowerCase()) {
                case "initbegin": {
                    initBeginTime = System.currentTimeMillis();
                    break;
                }
                case "initend": {
                    initEndTime = System.currentTimeMillis();
                    initEnded = true;
                    break;
                }
                case "locationbegin": {
                    Logger2.d("initloger","locationbegin---- ");
                    locationBeginTime = System.currentTimeMillis();
                    break;
                }
                case "locationend": {
                    Logger2.d("initloger","locationend---- ");
                    locationEndTime = System.currentTimeMillis();
                    locationEnded = true;
                    break;
                }
                case "lastlocation": {
                    lastLocation = value.value;
                    break;
                }
                case "curlocation": {
                    curLocation = value.value;
                    break;
                }
                case "servercode": {
                    serverCode = value.value;
                    break;
                }
                case "mgrip": {
                    mgrIp = value.value;
                    break;
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("init action ");
        stringBuilder.append("InitBeginTime:");
        // Times not yet stamped are 0 and are passed to formatTime as they are.
        stringBuilder.append(TimeUtil.formatTime(initBeginTime));
        stringBuilder.append("\r\n");

        stringBuilder.append("InitEndTime:");
        stringBuilder.append(TimeUtil.formatTime(initEndTime));
        stringBuilder.append("\r\n");

        stringBuilder.append("LocationBeginTime:");
        stringBuilder.append(TimeUtil.formatTime(locationBeginTime));
        stringBuilder.append("\r\n");

        stringBuilder.append("LocationEndTime:");
        stringBuilder.append(TimeUtil.formatTime(locationEndTime));
        stringBuilder.append("\r\n");

        stringBuilder.append("InitLastLocation:");
        stringBuilder.append(lastLocation);
        stringBuilder.append("\r\n");

        stringBuilder.append("InitCurLocation:");
        stringBuilder.append(curLocation);
        stringBuilder.append("\r\n");

        stringBuilder.append("InitServercode:");
        stringBuilder.append(serverCode);
        stringBuilder.append("\r\n");


        stringBuilder.append("InitMgrIp:");
        stringBuilder.append(mgrIp);
        stringBuilder.append("\r\n");

        // errPercents is filled only by finish, so before it no error lines are printed.
        for (Map.Entry<Integer,Float> entry : errPercents.entrySet()) {
            stringBuilder.append("errcode:");
            stringBuilder.append(entry.getKey());
            stringBuilder.append("--");
            stringBuilder.append("percent:");
            stringBuilder.append(entry.getValue());
            stringBuilder.append("\r\n");
        }

        stringBuilder.append("log:");
        // The log starts with a CRLF, so its entries begin on the line after "log:".
        stringBuilder.append(getLog());
        return stringBuilder.toString();
    }
}
