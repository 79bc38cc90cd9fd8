package app.activityresult;

import android.content.Intent;

/**
 * 文件: ActivityResultListener.java
 * <p>
 * 功能: Activity处理接口
 * <p>
 **/

public interface ActivityResultListener {
    /**
     * Receives the request code, result code and returned Intent of a finished activity.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

}
