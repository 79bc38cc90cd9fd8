package app.alarm;

import com.pelrelio.model.XmIndexAlarmFile;

import java.util.List;

/**
 * Index alarm files or onEmpty; this callback has no error path.
 */
public interface IndexListCallback {
    void onResult(List<XmIndexAlarmFile> indexFileList);

    void onEmpty();
}
