/*
 * Starts WeChat Pay or Alipay payments for a Flutter app and sends Alipay outcomes back to Dart
 * over a MethodChannel. One shared instance holds the context, the WeChat API object and the
 * channel. toPay stores the context and then branches on payType. WeChat builds a PayReq from a
 * JSON string and sends it. Alipay runs payV2 on a new thread and posts the result map to
 * mHandler, which turns the status code into a status/mesg map. setChannel must be called before
 * any Alipay result arrives.
 */
package com.hb.kaiyue.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.hb.kaiyue.bean.AuthResult;
import com.hb.kaiyue.bean.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayHelper {
    /** 微信Api  */
    public IWXAPI wXApi;

    /**  平台appid */
    private static final String PAY_AppId_WX = "YOUR_WECHAT_APP_ID";

    /**
     * 支付结果：成功
     */
    private static final String PAY_OK = "9000";
    /**
     * 支付结果：未知
     */
    private static final String PAY_WAIT_CONFIRM = "8000";
    /**
     * 支付结果：失败
     */
    private static final String PAY_FAILED = "4000";
    /**
     * 支付结果：取消
     */
    private static final String PAY_CANCLE = "6001";
    /**
     * 支付结果：网络错误
     */
    private static final String PAY_NET_ERR = "6002";

    /**
     * 支付宝支付回调
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * 支付宝授权回调
     */
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * Created eagerly at class load, so every caller shares the same mContext, wXApi and channel;
     * a second toPay overwrites the state of the first.
     */
    private static final PayHelper instance = new PayHelper();

    /**
     * The Alipay runnable casts this to Activity, so for payType 1 the context passed to toPay
     * must be an Activity or the pay thread throws ClassCastException.
     */
    private Context mContext;

    public String orderId;

    private MethodChannel channel;


    public static PayHelper getInstance() {
        return instance;
    }

    private PayHelper() {

    }



    /**
     * 发起支付
     *
     * @param context
     * @param payType 支付类型：0微信，1支付宝
     * @param payStr  支付参数
     */
    public void toPay(Context context, int payType, String payStr) {
        // Stored before dispatch because the Alipay runnable reads the field later, on its own
        // thread, rather than taking the argument.
        this.mContext = context;

        // 微信
        if(payType==0){
            // A fresh IWXAPI replaces any previous one on each WeChat payment; toReqPayWX uses
            // this field, so it must be set before that method runs.
            wXApi = WXAPIFactory.createWXAPI(context, PAY_AppId_WX, false);
            toReqPayWX(payStr);
        }
        // 支付宝
        else if(1==payType){
            // Any payType other than 0 or 1 falls through both branches and does nothing.
            toReqAliPay(payStr);
        }

    }

    public void setChannel(MethodChannel channel){
        this.channel = channel;
    }

    public MethodChannel getChannel(){
        return channel;
    }


    /**
     * 拉起微信支付
     */
    public void toReqPayWX(String payInfo) {
        PayReq request = new PayReq();
        wXApi.registerApp(PAY_AppId_WX);
        if (wXApi != null) {
            try {
                request.appId = PAY_AppId_WX;
                // The JSON must hold partnerid, prepayid, noncestr, timestamp and sign as keys; a
                // missing key makes getString throw, so the request is never sent.
                JSONObject payInfo_json = new JSONObject(payInfo);
                request.partnerId = payInfo_json.getString("partnerid");
                request.prepayId = payInfo_json.getString("prepayid");
                request.nonceStr = payInfo_json.getString("noncestr");
                request.timeStamp = payInfo_json.getString("timestamp");
                request.packageValue = "Sign=WXPay";
                request.sign = payInfo_json.getString("sign");
                wXApi.sendReq(request);
            }catch (Exception e) {
                // Bad JSON or a send failure is only printed, and nothing is reported to the
                // channel for the WeChat path.
                e.printStackTrace();
            }
        }
    }

    /**
     * 拉起支付宝
     *
     * @param orderInfo
     */
    public void toReqAliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask((Activity) mContext);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);
                // payV2 blocks until the user leaves the Alipay flow, which is why this runs on
                // its own thread and not on the UI thread.
                Log.i("msp", result.toString());

                // The result goes through mHandler so that channel.invokeMethod runs on the
                // Handler's Looper thread rather than the pay thread, since Flutter channels must
                // be called on the platform main thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that creates it, and that happens
     * when PayHelper is first loaded, so that thread must have a Looper, normally the main thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, PAY_OK)) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("status", 1);
                        map.put("mesg", "支付成功");
                        // channel comes from setChannel; the same "on_pay_result" method name is
                        // used in all three branches, so Dart tells outcomes apart only by status
                        // and mesg.
                        channel.invokeMethod("on_pay_result", map);

                    } else if (TextUtils.equals(resultStatus, PAY_CANCLE)) {
                        // 判断resultStatus 为"6001"则代表用户取消支付
                        Map<String, Object> map = new HashMap<>();
                        map.put("status", 0);
                        map.put("mesg", "支付取消");
                        channel.invokeMethod("on_pay_result", map);

                    } else {
                        // 其他值均按支付失败处理
                        Map<String, Object> map = new HashMap<>();
                        map.put("status", 0);
                        map.put("mesg", "支付失败");
                        channel.invokeMethod("on_pay_result", map);
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, PAY_OK) && TextUtils.equals(authResult.getResultCode(), "200")) {
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };





}
