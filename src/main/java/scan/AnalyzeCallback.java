package scan;

import android.graphics.Bitmap;

/**
 * Result of reading a QR code from the camera: the text found in a frame, or that none was found.
 */
public interface AnalyzeCallback {
    /**
     * Called with the frame's bitmap and the text decoded from it.
     */
    void onAnalyzeResult(Bitmap bitmap, String result);

    void onAnalyzeFailed();
}
