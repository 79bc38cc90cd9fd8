/*
 * Classifies ad request failures into categories 1 to 4 and sends them as in-app error reports.
 * reportInAppError handles one AdError, and reportInAppErrors folds a set of results into a JSON
 * array. Both build a fresh DeviceInfoRequest, fill its report from the slot and
 * PtgAdSdk.getConfig(), and pass it to ReportDispatcher under the key inAppErr. Both classifiers
 * rank deviceIssue as 1, then envIssue as 2, then normalNoFill as 4, and otherwise return 3.
 */
package com.renbezo.core;

import com.ptg.adsdk.lib.PtgAdSdk;
import com.ptg.adsdk.lib.model.AdError;
import com.ptg.adsdk.lib.model.AdSlot;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class InAppErrorReporter {

    /**
     * Maps the error codes of all results to a single error category (1 to 4).
     *
     * @param results ad request results
     */
    public static int errorCategoryOf(Set<AdRequestResult> results) {
        // Each flag starts true and is cleared by any result that breaks its rule, so a flag
        // survives only if every result matches it; an empty set keeps all three flags and returns
        // 1.
        boolean envIssue = true, deviceIssue = true, normalNoFill = true;
        for (AdRequestResult result : results) {
            int errorCode = result.getTrackingData().errorCode;
            // 10000 is in both this list and the no-fill list, but envIssue is checked first, so a
            // set holding only 10000 codes gives 2.
            if (errorCode != 20001
                    && errorCode != 5004
                    && errorCode != 40003
                    && errorCode != 3000
                    && errorCode != 100001
                    && errorCode != 20001
                    && errorCode != 10000) {
                envIssue = false;
            }
            if (errorCode != 10001) {
                deviceIssue = false;
            }

            // Results of unsupported consumer types cannot clear normalNoFill. For example, 40025
            // from tt plus 999 from another type gives 4, while 40025 from tt plus 5004 from gdt
            // clears every flag and gives 3.
            if (isSupportedConsumerType(result.getConsumerType())) {
                if (errorCode != 40025
                        && errorCode != 5011 && errorCode != 5022
                        && errorCode != 33017 && errorCode != 33018
                        && errorCode != 30004
                        && errorCode != 10000) {
                    normalNoFill = false;
                }
            }
        }
        if (deviceIssue) return 1;
        if (envIssue) return 2;
        if (normalNoFill) return 4;
        return 3;
    }

    /**
     * Uses the same lists and ranking for one code, but each flag starts false and is set on a
     * match, and an unsupported consumer type counts as normalNoFill. So 10000 with tt gives 2,
     * 12345 with gdt gives 3, and 12345 with another type gives 4.
     */
    private static int singleErrorCategoryOf(int errorCode, String consumerType) {
        boolean envIssue = false, deviceIssue = false, normalNoFill = false;
        if (errorCode == 20001
                || errorCode == 5004
                || errorCode == 40003
                || errorCode == 3000
                || errorCode == 100001
                || errorCode == 20001
                || errorCode == 10000) {
            envIssue = true;
        }
        if (errorCode == 10001) {
            deviceIssue = true;
        }

        if (isSupportedConsumerType(consumerType)) {
            if (errorCode == 40025
                    || errorCode == 5011 || errorCode == 5022
                    || errorCode == 33017 || errorCode == 33018
                    || errorCode == 30004
                    || errorCode == 10000) {
                normalNoFill = true;
            }
        } else {
            normalNoFill = true;
        }

        if (deviceIssue) return 1;
        if (envIssue) return 2;
        if (normalNoFill) return 4;
        return 3;
    }

    public static void reportInAppError(AdError e, AdSlot slot) {
        // Only e and slot are null-checked; the slot's dispatch policy item is read directly, so
        // callers must pass a slot that has one.
        if (e == null || slot == null) return;
        StringBuffer sb = new StringBuffer();
        // Gives text such as code = 5004,message = ...,domain = gdt.
        sb.append("code = ")
                .append(e.getErrorCode())
                .append(",")
                .append("message = ")
                .append(e.getMessage())
                .append(",")
                .append("domain = ")
                .append(slot.getDispatchPolicyCustomerItem().domain);
        String codeId = slot.getCodeId();
        String str = "";
        DeviceInfoRequest r = new DeviceInfoRequest(str, codeId, slot);
        r.extras = r.extras;
        // The dispatch item's domain serves as the consumer type for classification.
        r.report.setErrorCategory(singleErrorCategoryOf(e.getErrorCode(), slot.getDispatchPolicyCustomerItem().domain));
        r.report.setEventType(10000);
        r.report.setMessage(sb.toString());
        r.report.setPtgSlotId(slot.getPtgSlotID());
        r.report.setCategoryType(slot.getCategoryType());
        // Config values are read on every call, so each report carries the values current at the
        // time of the call.
        r.report.setAppVersionName(PtgAdSdk.getConfig().getAppVersionName());
        r.report.setAppVersionCode(PtgAdSdk.getConfig().getAppVersionCode());
        r.report.setSdkVersionName(PtgAdSdk.getConfig().getSdkVersionName());
        r.report.setSdkVersionCode(PtgAdSdk.getConfig().getSdkVersionCode());
        r.report.setMediaId(PtgAdSdk.getConfig().getMediaId());
        r.report.setPolicyVersion(PtgAdSdk.getConfig().getPolicyVersion());
        r.report.setSlotType(slot.getDispatchPolicyCustomerItem().slotType);
        String key = "inAppErr";
        ReportDispatcher.getInstance().reportEvents(slot.getDispatchPolicyCustomerItem().getReportTargets(), key, r);

    }

    /**
     * Exact, case-sensitive match; null gives false because the literals are the receivers of
     * equals.
     */
    private static boolean isSupportedConsumerType(String consumerType) {
        return "tt".equals(consumerType)
                || "gdt".equals(consumerType)
                || "ptgapi".equals(consumerType)
                || "qm".equals(consumerType)
                || "ubix_non_agg".equals(consumerType);
    }

    private static void reportInAppErrors(Set<AdRequestResult> results, DeviceInfoRequest request, AdSlot slot) {
        if (request == null || slot == null || slot.getDispatchPolicyCustomerItem() == null) return;
        JSONArray jsonArray = new JSONArray();
        // A failure while building the JSON is swallowed; entries added before it remain in the
        // array and the report is still sent.
        try {
            for (AdRequestResult result : results) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", result.getTrackingData().errorCode);
                jsonObject.put("message", result.getTrackingData().errorMessage);
                jsonObject.put("domain", result.getConsumerType());
                jsonArray.put(jsonObject);
            }
        } catch (Exception ignored) {

        }

        // Copied onto slot before the new DeviceInfoRequest is built from it, so the slot already
        // holds the incoming request's random time and token when it is passed in.
        slot.setRandomTime(request.randomTime);
        slot.setRandomToken(request.randomToken);
        String codeId = request.codeId;
        String str = "";
        DeviceInfoRequest r = new DeviceInfoRequest(str, codeId, slot);
        r.extras = r.extras;
        r.report.setErrorCategory(errorCategoryOf(results));
        r.report.setEventType(10000);
        // The message is the array text, for example
        // [{"code":5004,"message":"...","domain":"gdt"}].
        r.report.setMessage(jsonArray.toString());
        r.report.setPtgSlotId(slot.getPtgSlotID());
        r.report.setCategoryType(slot.getCategoryType());
        r.report.setAppVersionName(PtgAdSdk.getConfig().getAppVersionName());
        r.report.setAppVersionCode(PtgAdSdk.getConfig().getAppVersionCode());
        r.report.setSdkVersionName(PtgAdSdk.getConfig().getSdkVersionName());
        r.report.setSdkVersionCode(PtgAdSdk.getConfig().getSdkVersionCode());
        r.report.setMediaId(PtgAdSdk.getConfig().getMediaId());
        r.report.setPolicyVersion(PtgAdSdk.getConfig().getPolicyVersion());
        r.report.setSlotType(slot.getDispatchPolicyCustomerItem().slotType);
        String key = "inAppErr";
        ReportDispatcher.getInstance().reportEvents(slot.getDispatchPolicyCustomerItem().getReportTargets(), key, r);
    }
}
