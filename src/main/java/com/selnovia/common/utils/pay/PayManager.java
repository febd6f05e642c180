/*
 * Starts a payment through Alipay (payWay 2, with a signed order string) or WeChat (payWay 1, with
 * a prepay id); other payWay values do nothing. Results go back through the caller's Handler.
 * WeChat reports -10 when its package is missing and -11 when the API says it is not installed.
 * Alipay sends its numeric result status as message what, with a PayResult as obj. Each pay call
 * builds a new inner payer that keeps that call's context and handler.
 */
package com.selnovia.common.utils.pay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.selnovia.common.utils.credentials.AppCredentials;
import com.selnovia.common.utils.credentials.Md5Util;
import com.selnovia.common.utils.credentials.PayResult;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 支付类
 */
public class PayManager {

    static PayManager instance = new PayManager();

    private PayManager() {

    }

    public static PayManager getInstance() {
        if (instance == null)
            instance = new PayManager();
        return instance;
    }

    /**
     * The context must be an Activity for Alipay, because PayTask is built from a cast.
     */
    public void pay(int payWay, Context context, String orderInfo, Handler handler) {

        switch (payWay) {
            case 2:
                new AliPay().pay(context, orderInfo, handler);
                break;
            case 1:
                new WxPay().pay(context, handler, orderInfo);
                break;
        }
    }

    class WxPay {
        IWXAPI api;
        PayReq request;
        Handler handler;
        String orderId;

        public void pay(Context context, Handler handler, String orderId) {
            this.handler = handler;
            this.orderId = orderId;


            // The API is created and registered with the app id before any request is sent.
            api = WXAPIFactory.createWXAPI(context, AppCredentials.wxAppId);
            //将该app注册到微信
            api.registerApp(AppCredentials.wxAppId);

            request = new PayReq();


            boolean isPaySupported = api.isWXAppInstalled();

            // The package-manager check runs first, so a missing app always gives -10 before the
            // SDK's own check can give -11.
            if(!isPackageInstalled(context, "com.tencent.mm")){
                this.handler.obtainMessage(-10).sendToTarget();
                return;
            }
            if(!isPaySupported){
                this.handler.obtainMessage(-11).sendToTarget();
                return;
            }

            sendRequest();
        }

        void sendRequest() {

            request.appId = AppCredentials.wxAppId;
            request.partnerId = AppCredentials.merchantId;
            request.prepayId = orderId;
            request.packageValue = "Sign=WXPay";
            // The nonce is the MD5 of a random integer in 0..9999.
            request.nonceStr = Md5Util.md5(String.valueOf(new Random().nextInt(10000)).getBytes());
            // Unix time in seconds, e.g. 1700000000123 ms becomes "1700000000".
            request.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

            //生成签名
            List<NameValuePair> signParams = new LinkedList<NameValuePair>();
            // The params are added in ascending key order because sign() joins them in list order
            // without sorting.
            signParams.add(new BasicNameValuePair("appid", request.appId));
            signParams.add(new BasicNameValuePair("noncestr", request.nonceStr));
            signParams.add(new BasicNameValuePair("package", request.packageValue));
            signParams.add(new BasicNameValuePair("partnerid", request.partnerId));
            signParams.add(new BasicNameValuePair("prepayid", request.prepayId));
            signParams.add(new BasicNameValuePair("timestamp", request.timeStamp));
            // The signature must be computed after every field above is set, since it covers their
            // values.
            request.sign = sign(signParams);

            api.sendReq(request);

        }

        /**
         * Builds
         * "appid=A&noncestr=N&package=Sign=WXPay&partnerid=P&prepayid=I&timestamp=T&key=<signKey>"
         * and returns its MD5.
         */
        private String sign(List<NameValuePair> params) {

            StringBuilder sb = new StringBuilder();


            for (int i = 0; i < params.size(); i++) {
                sb.append(params.get(i).getName());
                sb.append('=');
                sb.append(params.get(i).getValue());
                sb.append('&');
            }
            sb.append("key=");
            sb.append(AppCredentials.signKey);
            String appSign = Md5Util.md5(sb.toString().getBytes());

            return appSign;
        }
    }


    class AliPay {
        Context context;
        Handler handler;


        public void pay(Context context, String orderId, Handler handler) {
            this.handler = handler;
            this.context = context;
            startPay(orderId);
        }

        void startPay(final String payInfo) {
            // payV2 blocks while the Alipay UI runs, so it runs on a worker thread; its result map
            // goes back to the main thread through resultHandler with what 1.
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask((Activity) context);
                    // 调用支付接口，获取支付结果
                    Map<String, String> result = alipay.payV2(payInfo, true);

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    resultHandler.sendMessage(msg);
                }
            };
            // 在子线程中调用支付接口
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }

        /**
         * Created without a Looper when AliPay is constructed, so it binds to the thread that
         * called pay; that thread must have a Looper.
         */
        protected Handler resultHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        // 支付宝返回的支付结果
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        String resultStatus = payResult.getResultStatus();
                        // The status string becomes the message code, e.g. "9000" gives what 9000;
                        // a non-numeric status throws NumberFormatException.
                        handler.obtainMessage(Integer.parseInt(resultStatus), payResult).sendToTarget();
                        break;
                    }
                    case 2: {
                        Toast.makeText(context, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    default:
                        break;
                }
                // Returning false lets the Handler's own handleMessage run afterwards.
                return false;
            }
        });
    }


    /**
     * 判断应用是否已安装
     *
     * @param context     Context
     * @param packageName String
     * @return boolean
     */
    boolean isPackageInstalled(Context context, String packageName) {

        // A NameNotFoundException means the package is absent, so the method returns false instead
        // of throwing.
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
