/*
 * Extends play session timing with whether playback ran locally, taken from a "local" key in
 * extras. Its begin, update and finish overrides only delegate, finish returning true, and
 * toString lists camera details, timing fields, frame counts, error shares and the log as
 * CRLF-separated lines.
 */
package app.stats;

import com.nordaren.utils.TimeUtil;

import report.KeyValue;

import java.util.Map;

public class RealPlayAction extends PlayBaseAction {

    public boolean playInLocal;


    @Override
    public boolean finish(boolean isExcp,KeyValue... extras) {
        super.finish(isExcp,extras);
        return true;
    }

    @Override
    public void update(KeyValue... extras) {
        super.update(extras);
    }

    @Override
    public void begin(KeyValue... extras) {
        super.begin(extras);
    }

    @Override
    public void parse(KeyValue... extras) {
        super.parse(extras);
        for (KeyValue value : extras) {
            String key = value.key.toLowerCase();

            // Only the "local" key is handled here; all other keys were already applied by the
            // inherited parse.
            switch (key) {
                case "local": {
                    // Boolean.parseBoolean throws nothing and yields true only for "true" in any
                    // case, so "yes", "1" or null all give false.
                    playInLocal = false;
                    try{
                        playInLocal = Boolean.parseBoolean(value.value);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("realplay action cameraid:");
        // Printed as 0 when no cameraid key arrived or its value did not parse.
        stringBuilder.append(cameraId);
        stringBuilder.append("\r\n");

        stringBuilder.append("mac:");
        stringBuilder.append(mac);
        stringBuilder.append("\r\n");

        stringBuilder.append("name:");
        stringBuilder.append(name);
        stringBuilder.append("\r\n");

        stringBuilder.append("beginStartTime:");
        // Start times show both formatted and raw milliseconds; startUseTime below is their
        // difference once playsuc has arrived.
        stringBuilder.append(TimeUtil.formatTime(beginStartTime));
        stringBuilder.append(" ");
        stringBuilder.append(beginStartTime);
        stringBuilder.append("\r\n");

        stringBuilder.append("startSucTime:");
        stringBuilder.append(TimeUtil.formatTime(startSucTime));
        stringBuilder.append(" ");
        stringBuilder.append(startSucTime);
        stringBuilder.append("\r\n");

        stringBuilder.append("startUseTime:");
        stringBuilder.append(startUseTime);
        stringBuilder.append("\r\n");

        stringBuilder.append("isPlayInLocal:");
        // false until a "local" key arrives.
        stringBuilder.append(playInLocal);
        stringBuilder.append("\r\n");

        stringBuilder.append("firstIFrameUseTime:");
        // Milliseconds from playsuc to the first iframecount key.
        stringBuilder.append(firstIFrameUseTime);
        stringBuilder.append("\r\n");

        stringBuilder.append("decodeSucTime:");
        // A 0 here means no decodesuc key arrived.
        stringBuilder.append(TimeUtil.formatTime(decodeSucTime));
        stringBuilder.append("\r\n");

        stringBuilder.append("drawSucTime:");
        stringBuilder.append(TimeUtil.formatTime(drawSucTime));
        stringBuilder.append("\r\n");

        stringBuilder.append("endStartTime:");
        stringBuilder.append(TimeUtil.formatTime(endStartTime));
        stringBuilder.append("\r\n");

        stringBuilder.append("endSucTime:");
        stringBuilder.append(TimeUtil.formatTime(endSucTime));
        stringBuilder.append("\r\n");

        stringBuilder.append("iFrameCount:");
        // Counted per key, whatever the key's value.
        stringBuilder.append(iFrameCount);
        stringBuilder.append("\r\n");

        stringBuilder.append("pFrameCount:");
        stringBuilder.append(pFrameCount);
        stringBuilder.append("\r\n");

        stringBuilder.append("totalPlayTime:");
        // After finish this is now minus beginStartTime.
        stringBuilder.append(totalPlayTime);
        stringBuilder.append("\r\n");

        stringBuilder.append("errtimes: ");
        // errTimes and the error lines below are filled only by finish.
        stringBuilder.append(errTimes);
        stringBuilder.append("\r\n");

        for (Map.Entry<Integer,Float> entry : errPercents.entrySet()) {
            stringBuilder.append("errcode:");
            stringBuilder.append(entry.getKey());
            stringBuilder.append("--");
            stringBuilder.append("percent:");
            stringBuilder.append(entry.getValue());
            stringBuilder.append("\r\n");
        }

        stringBuilder.append("log:");
        // Printed last; entries start on a new line because the log begins with a CRLF.
        stringBuilder.append(getLog());
        return stringBuilder.toString();
    }
}
