/*
 * Records one login attempt: begin stamps beginTimeMs, parse reads user name, country code, server
 * code and user id from extras on top of inherited error-code counting, and finish stamps
 * endTimeMs. The results are exposed both as a JSON object and as a readable multi-line string,
 * each including error totals, the log and the exception flag.
 */
package app.stats;

import com.nordaren.utils.TimeUtil;

import report.KeyValue;

import java.util.Map;

import org.json.JSONObject;

public class LoginAction extends ErrCodeAction {
    public long beginTimeMs;
    public long endTimeMs;
    public String username = "";
    public String countryCode = "";
    public String serverCode = "";
    public long userId;
    @Override
    public boolean finish(boolean isExcp,KeyValue... extras) {
        // super.finish already parses extras through this class's parse and computes errTimes and
        // errPercents before endTimeMs is stamped.
        super.finish(isExcp,extras);
        endTimeMs = System.currentTimeMillis();
        // The same extras are parsed a second time here, after the error totals were computed.
        parse(extras);
        return true;
    }

    @Override
    public void update(KeyValue... extras) {
        super.update(extras);
    }

    @Override
    public void begin(KeyValue... extras) {
        super.begin(extras);
        beginTimeMs = System.currentTimeMillis();
    }

    @Override
    public void parse(KeyValue... extras) {
        super.parse(extras);
        for (KeyValue value : extras) {
            if(value.key.toLowerCase().equals("username")) {
                username = value.value;
            } else if (value.key.toLowerCase().equals("countrycode")) {
                countryCode = value.value;
            } else if (value.key.toLowerCase().equals("servercode")) {
                serverCode = value.value;
            } else if (value.key.toLowerCase().equals("userid")) {
                try{
                    // Integer.valueOf holds it to int range; 0 when the value does not parse.
                    userId = Integer.valueOf(value.value);
                }catch (Exception ex){
                    userId = 0;
                }
            }
        }
    }

    public JSONObject toJsonObject(){
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("username", username);
            jsonObject.put("countryCode", countryCode);
            jsonObject.put("serverCode" , serverCode);
            jsonObject.put("endTimems" , endTimeMs);
            jsonObject.put("beginTimems" , beginTimeMs);
            // Stays 0 until finish has run.
            jsonObject.put("errTimes" , errTimes);
            // Empty until finish has filled errPercents.
            jsonObject.put("errs" , getErrorsJson());
            jsonObject.put("exception" , exception);
            jsonObject.put("log" , getLog());
            jsonObject.put("exception" , exception);
            jsonObject.put("isOutofTimeAction" , outOfTime);
            jsonObject.put("userid" , userId);
        }catch (Exception ex){
            // Any JSONException is printed and the object built up to that point is returned.
            ex.printStackTrace();
        }
       return jsonObject;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("login action username:");
        stringBuilder.append(username);
        stringBuilder.append("\r\n");

        stringBuilder.append("countryCode: ");
        stringBuilder.append(countryCode);
        stringBuilder.append("\r\n");

        stringBuilder.append("serverCode: ");
        stringBuilder.append(serverCode);
        stringBuilder.append("\r\n");

        stringBuilder.append("endTime: ");
        // Both times appear twice: formatted here and as raw milliseconds below.
        stringBuilder.append(TimeUtil.formatTime(endTimeMs));
        stringBuilder.append("\r\n");

        stringBuilder.append("beginTime: ");
        stringBuilder.append(TimeUtil.formatTime(beginTimeMs));
        stringBuilder.append("\r\n");

        stringBuilder.append("endTimems: ");
        stringBuilder.append(endTimeMs);
        stringBuilder.append("\r\n");

        stringBuilder.append("beginTimems: ");
        stringBuilder.append(beginTimeMs);
        stringBuilder.append("\r\n");

        stringBuilder.append("errtimes: ");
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
        stringBuilder.append("log: ");
        stringBuilder.append(getLog());
        stringBuilder.append("\r\n");

        stringBuilder.append("login res:");
        // Printed true unless finish was last called with isExcp set; before any finish it is also
        // true.
        stringBuilder.append(!exception);
        return stringBuilder.toString();
    }
}
