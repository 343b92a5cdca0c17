/*
 * Checks the Alipay and WeChat pay paths under Robolectric. An ali_pay call from Dart must be
 * answered with on_pay_result. Result codes given to PayHelper's handler must map to a status of 1
 * or 0 with a message. A WeChat order JSON must become a PayReq passed to sendReq. Each test gets
 * a fresh DartSide, but PayHelper is a shared singleton, and the tests overwrite its channel and
 * wXApi fields.
 */
package com.hb.kaiyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.hb.kaiyue.example.DartSide;
import com.hb.kaiyue.helper.PayHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import io.flutter.plugin.common.MethodChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
  private DartSide dart;

  @Before
  public void start() {
    dart = new DartSide();
  }

  @Test
  public void aliPayAnswersWithThePayResult() {
    dart.send("com.kaiyue.channel", "ali_pay", "app_id=1&biz_content=x");
    // The answer arrives asynchronously, so the test polls for up to 20 s; with this order string
    // it is expected to report failure.
    assertTrue(DartSide.waitFor(() -> !dart.calls.isEmpty(), 20_000));
    DartSide.Call call = dart.calls.get(0);
    assertEquals("on_pay_result", call.method);
    Map<?, ?> result = (Map<?, ?>) call.arguments;
    assertEquals(0, result.get("status"));
    assertEquals("支付失败", result.get("mesg"));
  }

  /**
   * Drives PayHelper's handler directly with a message whose what is 1 and whose obj is an
   * Alipay-style result map. The channel is set first so the answer reaches this test's DartSide.
   * The recorded calls are cleared so that index 0 is this outcome's answer.
   */
  private Map<?, ?> outcome(String resultStatus) {
    PayHelper.getInstance().setChannel(new MethodChannel(dart.dart, "com.kaiyue.channel"));
    Map<String, String> result = new HashMap<>();
    result.put("resultStatus", resultStatus);
    result.put("result", "");
    result.put("memo", "");
    Message msg = Message.obtain();
    msg.what = 1;
    msg.obj = result;
    dart.calls.clear();
    PayHelper.getInstance().mHandler.handleMessage(msg);
    return (Map<?, ?>) dart.calls.get(0).arguments;
  }

  @Test
  public void payResultCodesGiveSuccessCancelOrFailure() {
    // A code of 9000 gives status 1, 6001 gives status 0 with the cancel message, and a code such
    // as 8000 gives status 0 with the failure message.
    Map<?, ?> ok = outcome("9000");
    assertEquals(1, ok.get("status"));
    assertEquals("支付成功", ok.get("mesg"));
    Map<?, ?> cancel = outcome("6001");
    assertEquals(0, cancel.get("status"));
    assertEquals("支付取消", cancel.get("mesg"));
    Map<?, ?> other = outcome("8000");
    assertEquals(0, other.get("status"));
    assertEquals("支付失败", other.get("mesg"));
  }

  @Test
  public void wechatPayBuildsThePayReqFromJson() {
    Object[] sent = new Object[1];
    // A dynamic proxy stands in for the WeChat API. It captures the request passed to sendReq and
    // answers false for boolean methods and null for the rest.
    PayHelper.getInstance().wXApi = (IWXAPI) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {IWXAPI.class}, (proxy, method, args) -> {
          if (method.getName().equals("sendReq")) {
            sent[0] = args[0];
          }
          return method.getReturnType() == boolean.class ? false : null;
        });
    // A string that is not JSON must send no request at all.
    PayHelper.getInstance().toReqPayWX("not json");
    assertNull(sent[0]);
    PayHelper.getInstance().toReqPayWX("{\"partnerid\":\"p\",\"prepayid\":\"wx1\",\"noncestr\":\"n\","
        + "\"timestamp\":\"17\",\"sign\":\"s\",\"package\":\"other\"}");
    PayReq req = (PayReq) sent[0];
    assertEquals("p", req.partnerId);
    assertEquals("wx1", req.prepayId);
    assertEquals("n", req.nonceStr);
    assertEquals("17", req.timeStamp);
    assertEquals("s", req.sign);
    // packageValue is Sign=WXPay even though the JSON's package is "other", and appId comes from
    // the helper, not from the JSON.
    assertEquals("Sign=WXPay", req.packageValue);
    assertEquals("YOUR_WECHAT_APP_ID", req.appId);
  }
}
