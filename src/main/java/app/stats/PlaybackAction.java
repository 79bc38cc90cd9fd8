/*
 * Extends play session timing with the played file's name, length and position, read from extras
 * in parse after all inherited keys. The begin, update and finish overrides only delegate, finish
 * always returning true, and toString renders the timing fields, counts, error shares and the log
 * as CRLF-separated lines.
 */
package app.stats;

import com.nordaren.utils.TimeUtil;

import report.KeyValue;

import java.util.Map;

public class PlaybackAction extends PlayBaseAction {
    public String fileName = "";
    public long fileLen;
    public int playPos;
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
            if(value.key.toLowerCase().equals("filename")) {
                fileName = value.value;
            } else if (value.key.toLowerCase().equals("playpos")) {
                // Reset to -1 first, so a value that does not parse leaves -1 instead of the
                // previous position.
                playPos = -1;
                try{
                    playPos = Integer.parseInt(value.value);
                }catch (Exception e){
                }
            } else if (value.key.toLowerCase().equals("filelen")) {
                fileLen = -1;
                try{
                    // Integer.parseInt limits this to int range, so a length above 2147483647
                    // leaves -1 even though the field is a long.
                    fileLen = Integer.parseInt(value.value);
                }catch (Exception e){
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // cameraId is 0 until a cameraid key arrives, and also 0 when its value did not parse.
        stringBuilder.append("playback action cameraid:");
        stringBuilder.append(cameraId);
        stringBuilder.append("\r\n");

        stringBuilder.append("mac:");
        stringBuilder.append(mac);
        stringBuilder.append("\r\n");

        stringBuilder.append("name:");
        stringBuilder.append(name);
        stringBuilder.append("\r\n");

        stringBuilder.append("filename:");
        stringBuilder.append(fileName);
        stringBuilder.append("\r\n");

        stringBuilder.append("filelen:");
        stringBuilder.append(fileLen);
        stringBuilder.append("\r\n");

        stringBuilder.append("playpos:");
        stringBuilder.append(playPos);
        stringBuilder.append("\r\n");

        stringBuilder.append("beginStartTime:");
        // Start times print both formatted and as raw milliseconds; the other times print
        // formatted only.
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
        // startUseTime and firstIFrameUseTime are durations, so they print as raw milliseconds.
        stringBuilder.append(startUseTime);
        stringBuilder.append("\r\n");

        stringBuilder.append("firstIFrameUseTime:");
        stringBuilder.append(firstIFrameUseTime);
        stringBuilder.append("\r\n");

        stringBuilder.append("decodeSucTime:");
        // 0 means the event never arrived; it is still passed to formatTime.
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
        // Counts of iframecount and pframecount keys, not of decoded frames.
        stringBuilder.append(iFrameCount);
        stringBuilder.append("\r\n");

        stringBuilder.append("pFrameCount:");
        stringBuilder.append(pFrameCount);
        stringBuilder.append("\r\n");

        stringBuilder.append("totalPlayTime:");
        // Holds now minus beginStartTime after finish, or the stopsuc-based value before it.
        stringBuilder.append(totalPlayTime);
        stringBuilder.append("\r\n");

        stringBuilder.append("errtimes: ");
        stringBuilder.append(errTimes);
        stringBuilder.append("\r\n");

        // Empty until finish, so no error lines print before it.
        for (Map.Entry<Integer,Float> entry : errPercents.entrySet()) {
            stringBuilder.append("errcode:");
            stringBuilder.append(entry.getKey());
            stringBuilder.append("--");
            stringBuilder.append("percent:");
            stringBuilder.append(entry.getValue());
            stringBuilder.append("\r\n");
        }

        stringBuilder.append("log:");
        // Because the log begins with a CRLF, its entries start on the line after "log:".
        stringBuilder.append(getLog());
        return stringBuilder.toString();
    }
}
