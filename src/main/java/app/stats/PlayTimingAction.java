/*
 * Measures one play session as timestamps and counts derived from event keys. begin stamps
 * beginStartTime, parse stamps later milestones as their keys arrive and derives durations from
 * earlier stamps, and finish sets totalPlayTime from beginStartTime, on top of the inherited
 * error-code counting. Durations depend on key order: a reference stamp not yet set is 0, so the
 * duration equals the current time.
 */
package app.stats;

import report.KeyValue;

public class PlayTimingAction extends ErrCodeAction {
    /**
     * Stays true until a "drawsuc" key arrives.
     */
    public boolean waitingForDraw = true;
    public int userId;
    public String username = "";
    public String countryCode = "";
    public int cameraId;
    public String mac = "";
    public String name = "";
    public long startUseTime;
    public long beginStartTime;
    public long startSucTime;
    public long endStartTime;
    public long endSucTime;
    public long firstIFrameUseTime;
    public long decodeSucTime = 0;
    public int iFrameCount;
    public int pFrameCount;
    public long totalPlayTime;
    public long drawSucTime = 0;
    @Override
    public boolean finish(boolean isExcp,KeyValue... extras) {
        super.finish(isExcp,extras);
        // Replaces any value "stopsuc" set, e.g. begin at 1000 and finish at 9000 gives 8000.
        totalPlayTime = System.currentTimeMillis() - beginStartTime;
        return true;
    }

    @Override
    public void begin(KeyValue... extras) {
        super.begin(extras);
        beginStartTime = System.currentTimeMillis();
    }

    @Override
    public void parse(KeyValue... extras) {

        super.parse(extras);
        for (KeyValue value : extras) {
            String key = value.key.toLowerCase();

            switch (key) {
                case "username": {
                    username = value.value;
                    break;
                }
                case "countrycode": {
                    countryCode = value.value;
                    break;
                }
                case "cameraid": {
                    try{
                        cameraId = Integer.valueOf(value.value);
                    }catch (Exception ex){
                        cameraId = 0;
                    }
                    break;
                }
                case "userid": {
                    try{
                        userId = Integer.valueOf(value.value);
                    }catch (Exception ex){
                        userId = 0;
                    }
                    break;
                }
                case "mac": {
                    mac = value.value;
                    break;
                }
                case "name": {
                    name = value.value;
                    break;
                }
                case "playsuc": {
                    startSucTime = System.currentTimeMillis();
                    // Example: begin at 1000 and playsuc at 1800 give 800; without begin the
                    // result equals the current time.
                    startUseTime = startSucTime - beginStartTime;
                    break;
                }
                case "iframecount" : {
                    // Each key counts once, whatever its value.
                    ++iFrameCount;
                    if(iFrameCount == 1) {
                        // Measured from playsuc only for the first I-frame key; later ones just
                        // count.
                        firstIFrameUseTime = System.currentTimeMillis() - startSucTime;
                    }
                    break;
                }
                case "pframecount": {
                    ++pFrameCount;
                    break;
                }
                case "decodesuc" : {
                    // Zero marks not yet set, so only the first decodesuc time is kept.
                    if(decodeSucTime == 0) {
                        decodeSucTime = System.currentTimeMillis();
                    }
                    break;
                }
                case "playstop": {
                    endStartTime = System.currentTimeMillis();
                    break;
                }
                case "stopsuc": {
                    endSucTime =  System.currentTimeMillis();
                    // Counted from startSucTime here, while finish later counts from
                    // beginStartTime.
                    totalPlayTime =  endSucTime - startSucTime;
                    break;
                }
                case "drawsuc": {
                    if(drawSucTime == 0) {
                        drawSucTime = System.currentTimeMillis();
                    }
                    // Like decodesuc this keeps the first time, but the flag is cleared on every
                    // draw key.
                    waitingForDraw = false;
                    break;
                }
            }
        }
    }
}
