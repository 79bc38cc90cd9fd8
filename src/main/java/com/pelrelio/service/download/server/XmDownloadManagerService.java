/*
 * Downloads a file through FileDownloader and shows its progress in a notification. It also
 * reports progress to a DownloadPosListener that a bound client may set. When the download
 * succeeds, it hands the file to the package installer and stops itself. It also stops itself on
 * error. A download starts in one of two ways: a client calls DownloadBinder.startDownloadApk, or
 * onStartCommand receives "PeratorType" 1 with a "DownloadInfo" extra. Both ways use the
 * downloader and notificationManager created in onCreate. The progress notification and every
 * cancel call share notification id 0.
 */
package com.pelrelio.service.download.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.base.BaseService;
import com.pelrelio.service.download.callback.DownloadPosListener;
import com.pelrelio.service.download.remote.DownloadServiceStub;
import com.pelrelio.service.download.model.DownloadAckInfo;
import com.pelrelio.service.download.model.DownloadInfo;
import com.nordaren.utils.ToastUtil;
import com.nordaren.utils.download.DownloadListener;
import com.nordaren.utils.download.DownloadTask;
import com.nordaren.utils.download.FileDownloader;
import com.nordaren.utils.log.AppLogger;

import java.io.File;

public class XmDownloadManagerService extends BaseService{

    /**
     * Created once in onCreate and shared by every task that startDownloadApk submits.
     */
    FileDownloader downloader;
    NotificationManager notificationManager ;
    /**
     * Null until a client calls setOnDownloadPosListener; each call replaces the previous
     * listener.
     */
    DownloadPosListener posListener;
    /**
     * Passed to every DownloadTask; its callbacks update the notification, report to the client
     * and stop the service.
     */
    private DownloadListener downloadListener = new DownloadListener() {//下载状态监听
        @Override
        public void onDownloadBegin(String url,long length) {
            AppLogger.i("Filedown","onDownloadBegin "+length);
        }
        @Override
        public void onDownloadPos(String url,int progress) {
            AppLogger.i("Filedown","onDownloadPos "+progress);
            // The progress value is shown against a maximum of 100, so 42 shows a bar at 42% and
            // the text "42%".
            showProgressNotification(progress);
            if(null!=posListener){
                // A new object is built for each update with only url and progress set, so name is
                // parcelled as null.
                DownloadAckInfo info=new DownloadAckInfo();
                info.setProgress(progress);
                info.setUrl(url);
                // Any exception from the client call is caught and printed, so a failing listener
                // does not end the progress callback.
                try {
                    posListener.onDownloadPos(info);
                    AppLogger.i("ServiceDownload","====onDownloadPos "+info.getUrl() + " pid:"+ Process.myPid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onDownloadSuccess(String url, String fullPath) {

            AppLogger.i("Filedown", "onDownloadSuccess "+url +"  file "+fullPath);

            // Clears the progress notification before the installer is launched.
            notificationManager.cancel(0);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed because the activity is started from a Service context rather
            // than an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A file URI with the APK MIME type makes the system choose the package installer.
            intent.setDataAndType(Uri.fromFile(new File(fullPath)), "application/vnd.android.package-archive");
            startActivity(intent);
            stopSelf();
        }

        @Override
        public void onDownloadError(String url,int errcode) {
            AppLogger.i("Filedown", "onDownloadError "+errcode);
            // stopSelf leads to onDestroy, which cancels notification id 0, so an error does not
            // leave the progress notification behind.
            stopSelf();
        }

    };


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {//本次绑定如果在进程存活时只唯一依次绑定,重复的绑定则使用之前的binder
        AppLogger.i("DownloadLife","==onBind==");
        // Returns the same DownloadBinder instance for every bind.
        return binder;
    }

    private DownloadBinder binder=new DownloadBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        downloader=new FileDownloader.Builder().build();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        AppLogger.i("DownloadLife","==onCreate==");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        AppLogger.i("DownloadLife","==onStart==");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.i("DownloadLife","==onStartCommand==");
        // A null intent, or one without the extra, gives -1 and starts nothing. For example,
        // PeratorType 1 plus a DownloadInfo extra takes the same path as a bound client calling
        // startDownloadApk.
        int type=intent==null?-1:intent.getIntExtra("PeratorType",-1);
        if(type==1){
            DownloadInfo info=intent.getParcelableExtra("DownloadInfo");
            binder.startDownloadApk(info);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppLogger.i("DownloadLife","==onUnbind==");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        AppLogger.i("DownloadLife","==onDestroy==");
        super.onDestroy();
        // The notification is set as FLAG_NO_CLEAR, so it must be cancelled here or it would
        // outlive the service.
        notificationManager.cancel(0);
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Also clears the notification when the user removes the app's task.
        notificationManager.cancel(0);
    }

    private void showProgressNotification(final int progress) {

        // Posts the work to handler instead of building the notification inside the download
        // callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Notification.Builder builder  = new Notification.Builder(XmDownloadManagerService.this);

                builder.setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                        .setProgress(100, progress, false)
                        .setContentTitle("示例新版本.apk")
                        .setContentText("下载进度:" + progress + "%")
                        .setAutoCancel(false);
                Notification notification = builder.build();
                // FLAG_NO_CLEAR keeps the user from dismissing it; only cancel(0) removes it.
                notification.flags |= Notification.FLAG_NO_CLEAR;
                // Reusing id 0 makes each update replace the previous notification instead of
                // adding a new one.
                notificationManager.notify(0, notification);
            }
        });
    }

    /**
     * Client-facing interface; it forwards downloads to the downloader and test calls to
     * posListener.
     */
    public class DownloadBinder extends DownloadServiceStub {

        @Override
        public boolean startDownloadApk(DownloadInfo mDownloadInfo) {

            AppLogger.i("ServiceDownload","====startDownloadApk "+mDownloadInfo.getName()+" "+mDownloadInfo.getUrl() + " pid "+ Process.myPid() +" "+getPackageName());
            ToastUtil.show(XmDownloadManagerService.this,"-------------在其他进程运行--------");

            // Each call builds a new task from the info's save path, file name and url, all
            // sharing downloadListener.
            DownloadTask task = new DownloadTask.Builder()
                    .savePath(mDownloadInfo.getSavePath())
                    .fileName(mDownloadInfo.getFileName())
                    .listener(downloadListener)
                    .url(mDownloadInfo.getUrl())
                    .build();
            downloader.download(task);
            // Returns true once the task is queued; success or failure arrives later through
            // downloadListener.
            return true;
        }

        @Override
        public void setOnDownloadPosListener(DownloadPosListener onDownloadPosListener) {
            posListener = onDownloadPosListener;
            AppLogger.i("ServiceDownload","====setOnDownloadPosListener "+posListener);
        }

        @Override
        public void callFunc1() throws RemoteException {
            // Each callFunc method logs the calling thread and forwards to posListener, so
            // setOnDownloadPosListener must have been called first.
            AppLogger.i("TestIPC","===callfunc1=== "+ Thread.currentThread().getId() + " "+Thread.currentThread().getName());
            posListener.callFunc1();
        }

        @Override
        public void callFunc2() throws RemoteException {
            AppLogger.i("TestIPC","===callfunc2=== "+Thread.currentThread().getId());
            posListener.callFunc2();
        }

        @Override
        public void callFunc3() throws RemoteException {
            AppLogger.i("TestIPC","===callfunc3=== "+Thread.currentThread().getId());
            posListener.callFunc3();
        }

        @Override
        public void callFunc4() throws RemoteException {
            AppLogger.i("TestIPC","===callfunc4=== "+Thread.currentThread().getId());
            posListener.callFunc4();
        }
    }

}
