/*
 * Deletes one schedule period off the main thread: the loading indicator shows first, then a copy
 * of the schedule without that period is sent through the activity's system object, and the reply
 * replaces the activity's schedule. A null reply leaves the current list as it is and shows a
 * failure toast instead.
 */
package com.pelrelio.activity.main.schedule;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.pelrelio.R;
import com.nordaren.core.model.XmSchedule;
import com.nordaren.utils.ToastHelper;

public class DeleteScheduleTask extends AsyncTask<Void, Void, XmSchedule> {
    public final ConfirmDeleteListener confirmListener;

    public DeleteScheduleTask(ConfirmDeleteListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onPreExecute() {
        this.confirmListener.deleteClick.activity.showLoading();
    }

    @Override
    public XmSchedule doInBackground(Void... voids) {
        XmSchedule schedu = confirmListener.deleteClick.adapter.buildScheduleWithout(confirmListener.deleteClick.details);
        // The copy goes out with onlyGet 0, whereas onIdle starts a refresh only when onlyGet is
        // 1.
        schedu.setOnlyGet(0);
        String adapterTag = ScheduleActivity.ScheduleAdapter.getAdapterTag();
        Gson gson = new Gson();
        String mysch = gson.toJson(schedu);
        return ScheduleActivity.getXmSystem(confirmListener.deleteClick.activity).xmSchedule(schedu);
    }

    @Override
    public void onPostExecute(XmSchedule xmSchedule) {
        ScheduleActivity activity = confirmListener.deleteClick.activity;
        activity.dismissLoading();
        String adapterLogTag = ScheduleActivity.ScheduleAdapter.getAdapterLogTag();
        Gson gson = new Gson();
        String mysch = gson.toJson(xmSchedule);
        if (xmSchedule == null) {
            ToastHelper.showShortResource(ScheduleActivity.getContext4(activity), R.string.set_fail);
        } else {
            // The server's schedule becomes the activity's schedule before refreshSchedule sorts
            // its items and hands that list to the adapter.
            activity.schedule=xmSchedule;
            ScheduleActivity.refreshSchedule(activity);
        }
    }
}
