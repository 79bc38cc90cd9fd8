// Stand-in for the Tencent XG push XGPushShowedResult.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
