// Stand-in for the Tencent XG push XGPushTextMessage.
package com.tencent.android.tpush;

public class XGPushTextMessage {
}
