/*
 * Callback that receives a selected date together with an integer type.
 */
package app.permission2;

import java.util.Calendar;

public interface DateSelectListener {
    void onDateSelected(int type, Calendar calendar);
}
