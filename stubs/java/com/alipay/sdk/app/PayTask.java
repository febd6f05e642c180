// Stand-in for the Alipay client's PayTask (billing). No wallet is reachable, so a payment is never
// made: the answer is "user cancelled" unless a test sets one.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs one payment for an order string and answers with resultStatus, result and memo.
 */
public class PayTask {

    /** Status answered instead of the unpaid one; set only by a test. */
    private static volatile String testResultStatus;

    public PayTask(Activity activity) {
    }

    /** Test hook: the status the next payments answer ("9000" paid); null restores the unpaid answer. */
    public static void setTestResultStatus(String resultStatus) {
        testResultStatus = resultStatus;
    }

    /** Pays the order; called off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<String, String>();
        // The answer comes at once without opening Alipay, unlike the real payV2, which waits for
        // the wallet.
        String status = testResultStatus == null ? "6001" : testResultStatus;
        answer.put("resultStatus", status);
        answer.put("result", "9000".equals(status) ? orderInfo : "");
        answer.put("memo", "9000".equals(status) ? "" : "payment not completed");
        return answer;
    }
}
