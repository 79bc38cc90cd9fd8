/*
 * Receives push events through XGPushBaseReceiver callbacks. The shown and clicked notification
 * callbacks each log a line. The unregister, tag and text-message callbacks do nothing.
 * onRegisterResult logs the error code and, on success, the channel name and both tokens.
 */
package com.pelrelio.xgreceicer;

import android.content.Context;

import logging.Logger2;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class MessageReceiver extends XGPushBaseReceiver {

    // 通知展示
	@Override
	public void onNotifactionShowedResult(Context arg0, XGPushShowedResult arg1) {
		Logger2.log("PwPush onNotifactionShowedResult");
	}

    // 通知被点击
	@Override
	public void onNotifactionClickedResult(Context arg0, XGPushClickedResult arg1) {
		Logger2.log("PwPush onNotifactionClickedResult");
	}

	// 反注册
	@Override
	public void onUnregisterResult(Context arg0, int arg1) {
	}

	// 设置标签
	@Override
	public void onSetTagResult(Context arg0, int arg1, String arg2) {
	}

	// 删除标签
	@Override
	public void onDeleteTagResult(Context arg0, int arg1, String arg2) {
	}

	/**
	 * Text messages are accepted but ignored.
	 */
	@Override
	public void onTextMessage(Context arg0, XGPushTextMessage arg1) {
	}

	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		// Returns before any logging when context or message is null.
		if (context == null || message == null) {
			return;
		}
		int pushChannel = message.getPushChannel();
		// Channels 3 and 4 map to fixed names; any other value gives "channel " plus the number,
		// so 7 becomes "channel 7".
		String channelName = pushChannel == 3 ? "xiaomi" : pushChannel == 4 ? "huawei" : "channel " + pushChannel;
		Logger2.log("PwPush onRegisterResult;"+"errorCode:"+errorCode);
		// Tokens are logged only when errorCode is 0.
		if (errorCode == 0) {
			Logger2.log("PwPush onRegisterResult;"+"channelName:"+channelName+";token:"+message.getToken()+";otherToken:"+message.getOtherPushToken());
		}
	}

}
