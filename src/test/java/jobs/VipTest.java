/*
 * Tests the membership purchase of account 2023002, which sign-in brings straight to
 * VipCenterActivity through the membership notice. PayTask.setTestResultStatus chooses what the
 * payment call reports, and the server records every order, so a test can compare the shown state
 * with what was ordered and paid. unpaid resets the status after each test, so a test that sets
 * none sees the unpaid path.
 */
package jobs;

import static org.junit.Assert.*;

import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.selnovia.wxhks.R;
import com.selnovia.wxhks.ui.H5BrowerActivity;
import com.selnovia.wxhks.ui.MainActivity;
import com.selnovia.wxhks.ui.i.VipCenterActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Test;

import support.AppTest;

public class VipTest extends AppTest {
    /** The account that must open membership signs in and takes the notice's offer. */
    static VipCenterActivity openVipCenter() {
        return signIn("2023002", "654321", VipCenterActivity.class);
    }

    @After
    public void unpaid() {
        // Null restores the default, so a status set in one test does not carry over into the
        // next.
        PayTask.setTestResultStatus(null);
    }

    @Test
    public void vipCenter() {
        VipCenterActivity v = openVipCenter();
        assertEquals("李华", SettingsTest.text(v, R.id.nick_name_tv));
        assertEquals("未开通会员", SettingsTest.text(v, R.id.member_state));
        assertTrue(v.findViewById(R.id.tv_tab_month).isSelected());
        // The tabs select exclusively, so picking quarter clears month.
        v.findViewById(R.id.tv_tab_quarter).performClick();
        assertTrue(v.findViewById(R.id.tv_tab_quarter).isSelected());
        assertFalse(v.findViewById(R.id.tv_tab_month).isSelected());
        v.findViewById(R.id.btn_pay_ali).performClick();
        waitFor(() -> "支付失败".equals(toast()));
        Map<String, String> order = server.orders().get(0);
        // The order fields are joined to compare account, month, type and paid flag in one
        // assertion; the Alipay button records type 2 and an unpaid flag of 0.
        assertEquals("2023002/6/2/0", order.get("no") + "/" + order.get("month") + "/" + order.get("type") + "/" + order.get("paid"));
        assertEquals("未开通会员", SettingsTest.text(v, R.id.member_state));
    }

    @Test
    public void weChatAnswersUnpaid() {
        VipCenterActivity v = openVipCenter();
        v.findViewById(R.id.btn_pay_wx).performClick();
        waitFor(() -> "支付失败".equals(toast()));
        assertEquals("1", server.orders().get(0).get("type"));
    }

    @Test
    public void paidOrderRefreshesMembershipAndOpensTheMainScreen() throws Exception {
        // Set before sign-in, so the payment call reports this status.
        PayTask.setTestResultStatus("9000");
        VipCenterActivity v = openVipCenter();
        v.findViewById(R.id.btn_pay_ali).performClick();
        // the provider tells the server before the app hears back (replies wait for the main looper)
        while (server.orders().isEmpty()) Thread.sleep(20);
        server.paid(server.orders().get(0).get("preId"));
        // The expiry is read from the server after payment, so the screen is compared with the
        // stored date.
        String expire = server.user("2023002").get("expire_date");
        waitFor(() -> ("会员有效期至" + expire).equals(SettingsTest.text(v, R.id.member_state)));
        // Going back from the paid membership screen opens the main screen.
        v.onBackPressed();
        MainActivity m = next(v, MainActivity.class);
        m.findViewById(R.id.radioButton4).performClick();
        idleFor(0);
        // the VIP entries of the settings page
        assertEquals(View.VISIBLE, m.findViewById(R.id.vipUpgrade).getVisibility());
        m.findViewById(R.id.vipTips).performClick();
        assertEquals("购买记录", SettingsTest.text(next(m, H5BrowerActivity.class), R.id.title));
        m.findViewById(R.id.vipUpgrade).performClick();
        assertEquals("会员有效期至" + expire, SettingsTest.text(next(m, VipCenterActivity.class), R.id.member_state));
    }
}
