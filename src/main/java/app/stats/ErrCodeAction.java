/*
 * Counts error codes reported in extras and, at finish, turns the counts into a total and per-code
 * shares. parse tallies each numeric "errcode" entry into errCounts; finish sums them into
 * errTimes and writes each code's fraction into errPercents, which getErrorsJson and the
 * subclasses' toString methods read.
 */
package app.stats;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import report.KeyValue;
import org.json.JSONArray;
import org.json.JSONObject;

public class ErrCodeAction extends BaseAction {

    public HashMap<Integer,Integer> errCounts = new HashMap<>();
    public HashMap<Integer,Float> errPercents = new HashMap<>();
    public int errTimes;
    @Override
    public boolean finish(boolean isExcp,KeyValue... extras) {

        super.finish(isExcp,extras);

        errTimes = 0;
        Iterator<Map.Entry<Integer,Integer>> itr = errCounts.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<Integer,Integer> entry = itr.next();
            // errTimes is reset above, so calling finish again recomputes the total from the counts.
            errTimes += entry.getValue();
        }
        for (Map.Entry<Integer,Integer> entry : errCounts.entrySet()) {
            // Example: counts {5:3, 7:1} give errTimes 4 and shares 0.75 and 0.25; with no counts
            // this loop does not run, so there is no division by zero.
            float percent = (float)((entry.getValue() * 1.0f) / errTimes);
            errPercents.put(entry.getKey(),percent);
        }

        return true;
    }

    @Override
    public void parse(KeyValue... extras) {
        super.parse(extras);
        for (KeyValue value : extras) {
            if(value.key.toLowerCase().equals("errcode")) {
                String errStr = value.value;
                Integer errCodeInter = 0;
                try{
                    errCodeInter = Integer.valueOf(errStr);
                }catch (Exception ex){
                    // A value that is not an integer is skipped without being counted.
                    continue;
                }
                Integer count = errCounts.get(errCodeInter);
                if(count== null || count == 0) {
                    errCounts.put(errCodeInter,1);
                } else {
                    errCounts.put(errCodeInter,1 + count);
                }
            }
        }
    }

    public JSONArray getErrorsJson() {
        JSONArray array = new JSONArray();
        try{
            int i=0;
            for (Map.Entry<Integer, Float> entry : errPercents.entrySet()) {

                JSONObject errorObj = new JSONObject();
                errorObj.put("errcode",entry.getKey().intValue());
                errorObj.put("percent",entry.getValue().floatValue());
                // Entries go in map iteration order, so their order in the array is not fixed by
                // this code.
                array.put(i,errorObj);
                ++i;
            }
        }catch (Exception ex){

        }
        // If building the JSON throws, the entries added so far are returned.
        return array;
    }

}
