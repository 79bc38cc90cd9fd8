/*
 * Collects a user's problem report and mails it to a fixed support address, attaching a zipped log
 * archive and the app database file. initViews and showTypePopup fill the form, and the chosen
 * category index selects both the visible label and a bracketed tag that starts the mail subject.
 * onClick checks the category and description, then on a new thread builds the subject and a body
 * of device and Wi-Fi details, zips the logs through getZipLogPath and calls MailSender.send.
 * sendFeedbackMail is a static path with no UI that reuses the same zip and body layout for
 * automatic log uploads, guarded by the shared isSending flag.
 */
package com.pelrelio.activity.more;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ads.LoginPrefs;

import app.io.FileUtils2;
import app.log.LogPaths;
import app.log.LogZipper;
import app.storage.StoragePaths;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.EdgeToEdgeCompat;
import com.pelrelio.base.PelrelioApplication;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.utils.StringUtils;
import com.nordaren.utils.ToastHelper;
import com.nordaren.utils.AppInfoUtil;

import mail.MailSender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipOutputStream;

import debuglog.DebugLogger;

public class ActivityProblemFeedback extends BaseActivity {

    /**
     * Static, so it is shared by every caller of sendFeedbackMail in the process. It lets only one
     * automatic upload run at a time and is reset once MailSender.send has returned. The on-screen
     * send path in onClick neither reads nor sets it.
     */
    public static boolean isSending = false;

    public EditText titleInput;
    public EditText descriptionInput;
    public EditText emailInput;
    public RelativeLayout questionTypeLayout;
    public TextView questionTypeText;
    public ImageView pullImage;
    /**
     * Category labels, filled in initViews in the same order as typeTags. Index i of this array
     * and index i of typeTags describe the same category, so the two arrays must change together.
     */
    public String [] questionTypes;
    /**
     * Index of the chosen category in questionTypes and typeTags. The value -1 means none is
     * chosen, and the send button refuses to send while it is negative.
     */
    public int selectedType = -1;
    /**
     * Eight subject prefixes, parallel to questionTypes. Choosing list position 2 puts "[play]" at
     * the start of the mail subject.
     */
    public String[] typeTags = {"[sign]","[bind]","[play]","[evn_push]","[cloud]","[config]","[dev_err]","[other]"};

    /**
     * Binds the form views and the send button, pre-fills the email field and builds the category
     * labels. It must run after setContentView, because every findViewById here reads the inflated
     * layout.
     */
    public final void initViews(){
        setBarTitleFromRes(R.string.feedback);
        bindClickListener(R.id.problem_btn_send);
        titleInput = (EditText) findViewById(R.id.problem_feed_back);
        descriptionInput = (EditText) findViewById(R.id.problem_describ);
        emailInput = (EditText) findViewById(R.id.et_email);
        questionTypeLayout = (RelativeLayout) findViewById(R.id.rl_qustion_type);
        questionTypeText = (TextView) findViewById(R.id.tv_qustion_type);
        pullImage = (ImageView) findViewById(R.id.img_pull);

        // The current account's user name is copied into the email field only when it passes the
        // email check. Otherwise the field stays empty for the user to fill.
        if(XmSystemImpl.getInstance().xmGetCurAccount() != null){
            String userEmail = XmSystemImpl.getInstance().xmGetCurAccount().getmUsername();
            if(com.pelrelio.myutil.StringUtils.isEmailValid(userEmail))
                emailInput.setText(userEmail);
        }

        // Order matters here: position i of this list must match typeTags[i], because onItemClick
        // stores the list position and onClick uses it to pick the tag.
        questionTypes = new String[]{
                getResources().getString(R.string.register),getResources().getString(R.string.bind_err),
                getResources().getString(R.string.play),getResources().getString(R.string.event_push),
                getResources().getString(R.string.cloud_main),getResources().getString(R.string.app_setting),
                getResources().getString(R.string.device_error),getResources().getString(R.string.other)
        };

        // Each tap on the category row builds and opens a fresh drop-down.
        questionTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTypePopup();
            }
        });
    }

    /**
     * Adapter for the category drop-down, with one row per label string. The row position is what
     * showTypePopup stores as selectedType.
     */
    public class QuestionTypeAdapter extends BaseAdapter{
        public Context context;
        public List<String> items;
        public QuestionTypeAdapter(Context context,List<String> items){
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and then reused. The holder that caches the label view is
            // attached as the view's tag, so recycled rows skip findViewById and only get their
            // text reset.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.item_feedback, null);
                viewHolder.label = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.label.setText(items.get(position));
            return convertView;
        }

        public class ViewHolder{
            public TextView label;
        }
    }

    /**
     * Builds a new popup list over questionTypes, as wide as the category row, and anchors it
     * below that row. The arrow icon points up while the popup is open and points down again from
     * the dismiss listener, which fires both after a selection and after an outside tap.
     */
    public final void showTypePopup(){
        View contentView = LayoutInflater.from(hostActivity).inflate(R.layout.pop_feedack,null);
        ListView listView = (ListView) contentView.findViewById(R.id.listview);
        List<String> items = Arrays.asList(questionTypes);
        listView.setAdapter(new QuestionTypeAdapter(ActivityProblemFeedback.this.getContext(),items));
        final PopupWindow popupWindow = new PopupWindow(contentView, questionTypeLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside-touchable plus focusable, together with the background drawable set below, lets
        // a tap outside the list close the popup.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_corner_stroke1));
        pullImage.setImageResource(R.drawable.upward);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ActivityProblemFeedback.this.pullImage.setImageResource(R.drawable.downward);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The list position doubles as the category index. Dismissing afterwards runs the
                // dismiss listener, which restores the down arrow.
                selectedType = i;
                questionTypeText.setText(questionTypes[selectedType]);
                popupWindow.dismiss();
            }

        });
        popupWindow.showAsDropDown(questionTypeLayout);

    }

    @Override
    public void applyWindowInsets() {
        // 绑定到整个 content 根容器，注意 id 与 XML 保持一致
        EdgeToEdgeCompat.applySystemInsets(
                findViewById(R.id.root_container),
                true,
                true
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_feedback);
        initViews();
    }

    /**
     * Send is refused with a toast when no category is chosen, which is checked first, or when the
     * description is empty. Only after both checks pass does the mail work start on a new thread.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();

        if (id == R.id.problem_btn_send) {
            if(selectedType < 0){
                ToastHelper.showShortResource(hostActivity,R.string.please_select_qusetion_type);
                return;
            }
            if (StringUtils.isNotEmpty(descriptionInput.getText().toString())) {

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Example subject with a signed-in account: "[bind] App:<app name>
                        // Ver:<version>  name:<user> subject:<description start>". Without an
                        // account the name part is left out.
                        StringBuilder sb = new StringBuilder();
                        sb.append(typeTags[selectedType]);
                        sb.append(" App:");
                        sb.append(getActivityResourcesContext().getResources().getString(R.string.app_name));
                        sb.append(" Ver:");
                        sb.append(AppInfoUtil.getVersionName(getActivityContext()));

                        // A null user name on the account becomes an empty string, so the subject
                        // still reads "  name: subject:..." instead of failing.
                        if (getXmSystem().xmGetCurAccount() != null) {
                           sb.append("  name:");
                           sb.append(getAccountXmSystem().xmGetCurAccount().getmUsername()==null ?
                                   "" : getAccountNameXmSystem().xmGetCurAccount().getmUsername());
                           sb.append(" subject:");
                           // The subject carries at most 30 description characters. A 30-character
                           // text is kept whole, while a 31- or 45-character text is cut to its
                           // first 30 by substring(0, 30).
                           sb.append((getDescriptionInput().getText().toString().length() < 31 ?
                                   getDescriptionInput().getText().toString() :
                                   (getDescriptionInput().getText().toString().substring(0, 30))));
                        }else{
                            sb.append(" subject:");
                            sb.append((getDescriptionInput().getText().toString().length() < 31 ?
                                    getDescriptionInput().getText().toString() :
                                    (getDescriptionInput().getText().toString().substring(0, 30))));
                        }
                        // Wi-Fi details come from the current connection info. The IP is appended
                        // as the raw int that WifiInfo returns, not in dotted form.
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                        StringBuilder contentBuilder = new StringBuilder();
                        contentBuilder.append(" phone_model:");
                        contentBuilder.append(Build.MODEL);
                        contentBuilder.append(" phone_api:");
                        contentBuilder.append(Build.VERSION.SDK_INT);
                        contentBuilder.append(" phone_wifi:");
                        contentBuilder.append(wifiInfo.getSSID());
                        contentBuilder.append(" phone_ip:");
                        contentBuilder.append(wifiInfo.getIpAddress());
                        contentBuilder.append(" phone_mac:");
                        contentBuilder.append(wifiInfo.getMacAddress());
                        contentBuilder.append(" phone_linkspeed:");
                        contentBuilder.append(wifiInfo.getLinkSpeed());
                        contentBuilder.append(" phone_rssi:");
                        contentBuilder.append(wifiInfo.getRssi());
                        contentBuilder.append(" Feedback_Email:");
                        contentBuilder.append(getEmailInput().getText().toString());
                        contentBuilder.append(" content:");
                        contentBuilder.append(getDescriptionInput().getText().toString());
                        // Two attachment paths: index 0 is the log archive that getZipLogPath
                        // writes at this moment, and index 1 is the app database file data.db.
                        String[] attachments = new String[2];
                        String appLoggerFilename = getZipLogPath(ActivityProblemFeedback.this);
                        String dbfilename = getDatabasePath("data.db").getAbsolutePath();
                        DebugLogger.info("appLoggerFilename:" + appLoggerFilename + ", dbfilename:" + dbfilename);
                        attachments[0] = appLoggerFilename;
                        attachments[1] = dbfilename;

                        // The loading indicator stays up until MailSender.send returns. On success
                        // the screen thanks the user and closes with its exit transition. On
                        // failure it shows an error toast and keeps the form open, so the user can
                        // send again.
                        showLoading();
                        boolean success = MailSender.send(getFeedbackContext(), sb.toString(),
                                contentBuilder.toString(), "support@vendor.example", attachments);
                        if (success) {
                            dismissLoading();
                            ToastHelper.showShortResource(ActivityProblemFeedback.this, R.string.thanks_for_your_proposal);
                            finish();
                            applyExitTransition();
                        }else{
                            dismissLoading();
                            ToastHelper.showShortResource(ActivityProblemFeedback.this, R.string.failed_to_send_message);
                        }
                    }
                };

                // Runs the zip and mail work on a new thread from the application instead of on
                // the main thread.
                PelrelioApplication.getInstance().runOnNewThread(runnable);
            } else {
                ToastHelper.showShortResource(this, R.string.problem_or_proposal);
            }
        }
    }

    /**
     * These private getters return the activity's context or its xmSystem field. The static
     * overloads further down forward to them.
     */
    private Context getFeedbackContext() {
        return getContext();
    }

    private Context getActivityContext() {
        return getContext();
    }

    private Context getActivityResourcesContext() {
        return getContext();
    }

    private IXmSystem getXmSystem() {
        return xmSystem;
    }

    private EditText getDescriptionInput() {
        return descriptionInput;
    }

    // Zips the log directory together with nordaren.log and returns the zip path
    public static String zipLog(Context context) {
        // Deletes any earlier archive at the log zip path, then writes a fresh one. On an
        // exception the stack trace is printed and the same path is still returned, so the file at
        // that path may be missing or incomplete. The finally block closes the stream whenever it
        // was opened.
        String appLoggerFilename = LogPaths.getLogZipPath(context);
        FileUtils2.deleteFilePath(appLoggerFilename);
        ZipOutputStream zos = null;
        try {
            DebugLogger.info("[Feedback]: sendMail start zip file.");

            // The archive holds the log directory under its own name plus nordaren.log from the
            // files dir.
            zos = new ZipOutputStream(new FileOutputStream(appLoggerFilename));
            File logDir = new File(LogPaths.getLogDir(context));
            LogPaths.getFallbackPath(context);
            File f = new File(StoragePaths.getFilesDir() + File.separator + "nordaren.log");

            LogZipper.zipDirectory(logDir, f, logDir.getName(), zos);
            zos.close();

            DebugLogger.info("[Feedback]: sendMail end zip file.");
            return appLoggerFilename;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    DebugLogger.error("[Feedback]: sendMail end zip file, close fail.", e);
                }
            }
        }
        return appLoggerFilename;
    }

    /**
     * Zips the logs and mails them in the background; does nothing while another send is running.
     */
    public static void sendFeedbackMail(Context context, String userName) {
        // The isSending check runs inside the worker thread, not in the caller. A call made while
        // a send is in flight starts a thread that exits at once.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if(isSending == false){
                    isSending = true;

                    String[] attachments = new String[2];
                    String appLoggerFilename = getZipLogPath(context);
                    String dbfilename = context.getDatabasePath("data.db").getAbsolutePath();
                    DebugLogger.info("appLoggerFilename:" + appLoggerFilename + ", dbfilename:" + dbfilename);
                    attachments[0] = appLoggerFilename;
                    attachments[1] = dbfilename;

                    // The body follows the on-screen form, but the email field is fixed and the
                    // content is the fixed text "auto uploaded log".
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                    StringBuilder contentBuilder = new StringBuilder();
                    contentBuilder.append(" phone_model:");
                    contentBuilder.append(Build.MODEL);
                    contentBuilder.append(" phone_api:");
                    contentBuilder.append(Build.VERSION.SDK_INT);
                    contentBuilder.append(" phone_wifi:");
                    contentBuilder.append(wifiInfo.getSSID());
                    contentBuilder.append(" phone_ip:");
                    contentBuilder.append(wifiInfo.getIpAddress());
                    contentBuilder.append(" phone_mac:");
                    contentBuilder.append(wifiInfo.getMacAddress());
                    contentBuilder.append(" phone_linkspeed:");
                    contentBuilder.append(wifiInfo.getLinkSpeed());
                    contentBuilder.append(" phone_rssi:");
                    contentBuilder.append(wifiInfo.getRssi());
                    contentBuilder.append(" Feedback_Email:");
                    contentBuilder.append("feedback@mail.example");
                    contentBuilder.append(" content:");
                    contentBuilder.append("auto uploaded log");

                    // This subject has no category tag. The name part appears only for a non-null
                    // userName, and the subject text is the auto-upload reason stored in
                    // LoginPrefs.
                    StringBuilder sb = new StringBuilder();
                    sb.append(" App:");
                    sb.append(context.getResources().getString(R.string.app_name));
                    sb.append(" Ver:");
                    sb.append(AppInfoUtil.getVersionName(context));
                    if (userName != null) {
                        sb.append("  name:");
                        sb.append(userName);
                    }
                    sb.append(" subject:");
                    sb.append(LoginPrefs.getAutoUploadLogReason(context));

                    boolean result = MailSender.send(context.getApplicationContext(), sb.toString(),
                            contentBuilder.toString(), "support@vendor.example", attachments);
                    // The stored reason is cleared only after a successful send, so after a
                    // failure it stays stored.
                    if(result){
                        LoginPrefs.setAutoUploadLogReason(context.getApplicationContext(), "");
                    }

                    isSending = false;
                }
            }
        };
        PelrelioApplication.getInstance().runOnNewThread(runnable);
    }

    /**
     * Despite its getter-style name, each call rebuilds the archive through zipLog and returns its
     * path.
     */
    public  static String getZipLogPath(Context context){
        return  zipLog(context);
    }

    /**
     * Static forwarders that take the activity as an argument; each one calls the matching
     * instance method on it.
     */
    public static Context getFeedbackContext(ActivityProblemFeedback activityProblemFeedback) {
        return activityProblemFeedback.getFeedbackContext();
    }

    public static Context getActivityContext(ActivityProblemFeedback activityProblemFeedback) {
        return activityProblemFeedback.getActivityContext();
    }

    public static Context getActivityResourcesContext(ActivityProblemFeedback activityProblemFeedback) {
        return activityProblemFeedback.getActivityResourcesContext();
    }

    public static IXmSystem getXmSystem(ActivityProblemFeedback activityProblemFeedback) {
        return activityProblemFeedback.getXmSystem();
    }

    public static EditText getDescriptionInput(ActivityProblemFeedback activityProblemFeedback) {
        return activityProblemFeedback.getDescriptionInput();
    }

    public static IXmSystem getAccountXmSystem(ActivityProblemFeedback activityProblemFeedback) {
        return activityProblemFeedback.getAccountXmSystem();
    }

    public static EditText getEmailInput(ActivityProblemFeedback activityProblemFeedback) {
        return activityProblemFeedback.getEmailInput();
    }

    public static IXmSystem getAccountNameXmSystem(ActivityProblemFeedback activityProblemFeedback) {
        return activityProblemFeedback.getAccountNameXmSystem();
    }

    public static ImageView getPullImage(ActivityProblemFeedback activityProblemFeedback) {
        return activityProblemFeedback.getPullImage();
    }

    public static String[] getTypeTags(ActivityProblemFeedback activityProblemFeedback) {
        return activityProblemFeedback.getTypeTags();
    }

    public static int getSelectedType(ActivityProblemFeedback activityProblemFeedback) {
        return activityProblemFeedback.getSelectedType();
    }


    public static String[] getQuestionTypes(ActivityProblemFeedback activityProblemFeedback) {
        return activityProblemFeedback.getQuestionTypes();
    }

    public static TextView getQuestionTypeText(ActivityProblemFeedback activityProblemFeedback) {
        return activityProblemFeedback.getQuestionTypeText();
    }

    public static int setSelectedType(ActivityProblemFeedback activityProblemFeedback, int i) {
        return activityProblemFeedback.setSelectedType(i);
    }

    public static void openTypePopup(ActivityProblemFeedback activityProblemFeedback) {
        activityProblemFeedback.showTypePopup();
    }

    public ImageView getPullImage() {
        return pullImage;
    }

    public TextView getQuestionTypeText() {
        return questionTypeText;
    }

    public EditText getEmailInput() {
        return emailInput;
    }

    /**
     * Both account getters return the same xmSystem field as getXmSystem.
     */
    public IXmSystem getAccountNameXmSystem() {
        return xmSystem;
    }

    public IXmSystem getAccountXmSystem() {
        return xmSystem;
    }

    /**
     * Stores the value as the selection and returns it unchanged.
     */
    public int setSelectedType(int selectedType) {
        this.selectedType = selectedType;
        return selectedType;
    }

    public int getSelectedType() {
        return selectedType;
    }

    public String[] getTypeTags(){
        return typeTags;
    }

    public String[] getQuestionTypes() {
        return questionTypes;
    }

}
