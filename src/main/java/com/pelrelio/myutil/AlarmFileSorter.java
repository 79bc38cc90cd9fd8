/*
 * Sorts a list of alarm files in place by start time, ascending or descending. The time-zone
 * offset is taken once from the current calendar before sorting. The comparator then passes that
 * same offset for every element, so all start times are corrected alike within one sort.
 */
package com.pelrelio.myutil;

import com.pelrelio.model.XmIndexAlarmFile;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlarmFileSorter {
    /**
     * Description: 报警文件排序
     *
     * @param alarmList 待排序的报警列表
     * @param isAsc     true：表升序，false：表降序
     */
    public static final void sortAlarmFiles(List<XmIndexAlarmFile> alarmList, final boolean isAsc) {
        // 如果列表为空，就直接返回
        if (CollectionUtils.isEmpty(alarmList)) {
            return;
        }
        // 生成时区偏差毫秒数
        final Calendar cal = Calendar.getInstance();
        // Total offset from UTC in milliseconds, including any daylight saving in force now; at
        // UTC+8 with no daylight saving it is 28,800,000.
        final int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        // 排序
        Collections.sort(alarmList, new Comparator<XmIndexAlarmFile>() {
            @Override
            public int compare(XmIndexAlarmFile alarmFile1, XmIndexAlarmFile alarmFile2) {
                // A null entry compares equal to anything.
                if (alarmFile1 == null || alarmFile2 == null) {
                    return 0;
                }
                // The sign of the corrected start-time difference decides the order, and
                // multiplying by -1 reverses it for descending.
                return (int) (alarmFile1.getCorrectStartTime(offset) - alarmFile2.getCorrectStartTime(offset)) * (isAsc ? 1 : -1);
            }
        });
    }
}
