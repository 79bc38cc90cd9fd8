// Stand-in for the Tencent XG push XGPushClickedResult.
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
