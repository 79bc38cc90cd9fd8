/*
 * Shows a full-width popup that explains why the app asks for a permission. The first permission
 * key given picks a Chinese title and explanation, and both are set on two text views from the
 * inflated layout. The popup is focusable and closes on an outside touch. Keys are compared
 * exactly, for example "Camera", and a key that matches no case leaves the explanation empty.
 */
package app.permission2;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.pelrelio.R;

public class PermissionInstructionPopup extends PopupWindow {

    public PermissionInstructionPopup(Context context, @NonNull String... targetPermission) {
        super(context);
        // The whole view is built in the constructor, so the popup is ready to show once it is
        // created.
        initView(context, targetPermission);

    }

    /**
     * Only the first key is used, so a call with "Camera" and "Storage" shows the camera text
     * alone.
     */
    public String getInstructionText(String... targetPermission) {
        if (null == targetPermission)
            return "";
        if (targetPermission.length == 0)
            return "";
        switch (targetPermission[0]) {
            case "Storage":
                return "用于选取图片扫码、设置头像，以及保存图片或视频到设备";
            case "Camera":
                return "用于扫码，拍照设置头像";
            case "MicroPhone":
                return "用于使用像机对讲功能";
            case "Notification":
                return "用于在设备遇到告警事件时能够通过推送消息的方式提醒您。";
            case "ReadPhoneState":
                return "获取设备信息，用于账号安全防护，数据分析等方面的作用。";
            case "ChangeNetworkState":
                return "用于手机一键登录";
            case "Location":
                return "安卓8.1+系统要求，需要您授权位置权限并开启手机位置服务，App才能自动获取您所连接WiFi名称，并传给摄像机，完成添加过程。你可以在完成像机添加之后，在安卓的系统设置中关闭此功能。";

        }
        // Unknown keys fall through to an empty string, the same result as a null or empty
        // argument.
        return "";
    }

    public String getTitleText(String... targetPermission) {
        if (null == targetPermission)
            return "";
        if (targetPermission.length == 0)
            return "";
        // The fixed suffix is appended to a label for the permission.
        String prefix = "", suffix = "权限使用说明:";
        switch (targetPermission[0]) {
            case "Storage":
                prefix = "存储";
                break;
            case "Camera":
                prefix = "摄像头";
                break;
            case "MicroPhone":
                prefix = "麦克风";
                break;
            case "Notification":
                prefix = "通知";
                break;
            case "ReadPhoneState":
                prefix = "读取设备信息";
                break;
            case "ChangeNetworkState":
                prefix = "网络";
                break;
            case "Location":
                prefix = "位置";
                break;
        }
        // An unknown key leaves the prefix empty, so the title is only the suffix.
        return prefix + suffix;
    }

    public final void initView(final Context context, @NonNull String... targetPermission) {
        // Inflated with no parent, because the popup window hosts the view itself.
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_page_popup_permission_use_instruct, null);
        setContentView(view);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable together with outside-touchable lets a touch outside the popup dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        //设置PopupWindow的背景
        setBackgroundDrawable(new BitmapDrawable());

        // Both text views must exist in the layout, or setText fails with a NullPointerException.
        AppCompatTextView vTitle = view.findViewById(R.id.vTitle);
        vTitle.setText(getTitleText(targetPermission));
        AppCompatTextView vInstruction = view.findViewById(R.id.vInstruction);
        vInstruction.setText(getInstructionText(targetPermission));
    }
}
