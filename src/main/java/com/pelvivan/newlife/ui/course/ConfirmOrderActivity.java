/*
 * Confirms and pays for a course order. On creation it reads the course and order ids from the
 * intent, then asks the server to create the trade and fills the order views, replacing orderId
 * with the id the server returns and saving the real price. Tapping a payment row records the
 * method and swaps the check images. Tapping the pay text requests server-built payment data for
 * that method and hands it to Alipay or the WeChat SDK. On success, whether from an Alipay result
 * code or the onPaySuccess callback, it opens PaySuccessActivity with the course id, title and
 * real price.
 */
package com.pelvivan.newlife.ui.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.api.ApiService;
import com.pelvivan.newlife.api.Converter;
import com.pelvivan.newlife.api.ResultCallback;
import com.pelvivan.newlife.app.UserSession;
import com.pelvivan.newlife.crypto.AlipayManager;
import com.pelvivan.newlife.model.ConfirmOrderInfo;
import com.pelvivan.newlife.model.JointAlipayInfo;
import com.pelvivan.newlife.model.JointWeiXinInfo;
import com.pelvivan.newlife.toolbar.ToolBarActivity;
import com.pelvivan.newlife.tools.AppUtils;
import com.pelvivan.newlife.tools.ToastUtils;
import com.pelvivan.newlife.wxapi.WXPayEntryActivity;

public class ConfirmOrderActivity extends ToolBarActivity
    implements View.OnClickListener, WXPayEntryActivity.PayResultListener {

  public static final String EXTRA_COURSE_ID = "course_id";
  /**
   * These are the intent extra keys read in onCreate; CourseDetailActivity sends an empty string
   * under the order id key.
   */
  public static final String EXTRA_ORDER_ID = "order_id";

  private TextView orderNumText;
  private TextView timeText;
  private TextView priceText;
  private TextView realPriceText;
  private LinearLayout alipayLayout;
  private LinearLayout weixinLayout;
  private ImageView alipayCheck;
  private ImageView weixinCheck;
  private TextView payPriceText;
  private TextView titleText;

  /**
   * Starts as the intent value and is overwritten by the server's order id once loadOrder
   * succeeds. Both payment requests send whatever it holds at the moment of the tap.
   */
  private String orderId;
  private String courseId;

  //1表示支付宝支付,2表示微信支付
  private int payType = 1;
  /**
   * Stays "0" until loadOrder succeeds, and is what PaySuccessActivity receives as courseprice on
   * either payment path.
   */
  private String realPrice = "0";

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.confirm_order_layout);
    setTitleText("确认订单");
    orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
    courseId = getIntent().getStringExtra(EXTRA_COURSE_ID);

    // Views must be bound before loadOrder, because its callback writes into them.
    initViews();
    loadOrder();
  }

  private void initViews() {
    titleText = (TextView) findViewById(R.id.confirm_order_title_tv);
    orderNumText = (TextView) findViewById(R.id.confirm_order_ordernum_tv);
    timeText = (TextView) findViewById(R.id.confirm_order_time_tv);
    priceText = (TextView) findViewById(R.id.confirm_order_price_tv);
    realPriceText = (TextView) findViewById(R.id.confirm_order_real_price_tv);

    alipayCheck = (ImageView) findViewById(R.id.confirm_order_alipay_cb);
    weixinCheck = (ImageView) findViewById(R.id.confirm_order_weixin_cb);
    alipayLayout = (LinearLayout) findViewById(R.id.confirm_order_alipay_rl);
    weixinLayout = (LinearLayout) findViewById(R.id.confirm_order_weixin_rl);
    payPriceText = (TextView) findViewById(R.id.confirm_order_pay_price);

    // The pay text acts as the pay button, and the two rows only select the method.
    payPriceText.setOnClickListener(this);
    alipayLayout.setOnClickListener(this);
    weixinLayout.setOnClickListener(this);
  }

  private void loadOrder() {
    // The Converter receives the parsed ConfirmOrderInfo. Code 1 fills the screen, any other code
    // shows the server message, and a null result does nothing.
    ApiService.createTrade(this, UserSession.getAid(), courseId, orderId, new Converter() {
      @Override public <T> T convert(T t) {
        ConfirmOrderInfo confirmOrderInfo = (ConfirmOrderInfo) t;
        if (confirmOrderInfo != null && confirmOrderInfo.getCode() == 1) {
          // Later payment requests use this server-side id instead of the one passed in through
          // the intent.
          orderId = confirmOrderInfo.getOrderId();

          titleText.setText(confirmOrderInfo.getCourseName());
          orderNumText.setText(confirmOrderInfo.getOrderId());
          timeText.setText(confirmOrderInfo.getOrderTime());
          priceText.setText(confirmOrderInfo.getCoursePrice() + "元");
          realPriceText.setText(confirmOrderInfo.getRealPrice() + "元");
          payPriceText.setText("支付￥" + confirmOrderInfo.getRealPrice());

          realPrice = confirmOrderInfo.getRealPrice();
        } else if (confirmOrderInfo != null) {
          ToastUtils.showShortToast(confirmOrderInfo.getMsg());
        }
        return null;
      }
    }, ConfirmOrderInfo.class);
  }

  private void pay() {
    // Any payType other than 1 takes the WeChat path, so payment goes through Alipay unless the
    // WeChat row was tapped.
    if (payType == 1) {
      payWithAlipay();
    } else {
      payWithWeixin();
    }
  }

  private void payWithAlipay() {
    // On code 1 the server's data string is handed straight to Alipay; a failed response with a
    // body shows its message instead.
    ApiService.getAlipayOrder(this, orderId, new Converter() {
      @Override public <T> T convert(T t) {
        JointAlipayInfo jointAlipayInfo = (JointAlipayInfo) t;

        if (jointAlipayInfo != null && jointAlipayInfo.getCode() == 1) {
          startAlipayPayment(jointAlipayInfo.getData());
        } else if (jointAlipayInfo != null) {
          ToastUtils.showShortToast(jointAlipayInfo.getMsg());
        }

        return null;
      }
    }, JointAlipayInfo.class);
  }

  private void startAlipayPayment(String orderInfo) {

    // AlipayManager reports a result string. Only "success" and "delaySuccess" open the success
    // screen; any other code does nothing here.
    new AlipayManager(ConfirmOrderActivity.this, new ResultCallback() {
      @Override public void onResult(Object o) {

        String code = (String) o;

        if (code.equals("success") || code.equals("delaySuccess")) {
          // The title is read from the view, so it is the course name set by loadOrder, or
          // whatever the view held if that load never succeeded.
          ConfirmOrderActivity.this.startActivity(
              new Intent(ConfirmOrderActivity.this, PaySuccessActivity.class).putExtra("courseid",
                  courseId)
                  .putExtra("coursetitle", titleText.getText().toString())
                  .putExtra("courseprice", realPrice));
        }
      }
    }).pay(orderInfo);
  }

  private void payWithWeixin() {
    // Created without an app id; the id is registered only once the server returns it, just before
    // the request is sent.
    IWXAPI api = WXAPIFactory.createWXAPI(this, null);
    // Nothing is requested from the server unless AppUtils reports that WeChat is installed.
    if (AppUtils.checkWeixinInstalled(this, api)) {
      ApiService.getWechatOrder(this, orderId, new Converter() {
        @Override public <T> T convert(T t) {
          JointWeiXinInfo jointWeiXinInfo = (JointWeiXinInfo) t;

          if (jointWeiXinInfo != null && jointWeiXinInfo.getCode() == 1) {
            // Every PayReq field, including the sign, is copied from the server's data, so the
            // client builds no signature itself.
            PayReq request = new PayReq();
            request.appId = jointWeiXinInfo.getData().getAppid();
            request.partnerId = jointWeiXinInfo.getData().getPartnerid();
            request.prepayId = jointWeiXinInfo.getData().getPrepayid();
            request.packageValue = jointWeiXinInfo.getData().getPackageValue();
            request.nonceStr = jointWeiXinInfo.getData().getNoncestr();
            request.timeStamp = jointWeiXinInfo.getData().getTimestamp();
            request.sign = jointWeiXinInfo.getData().getSign();
            api.registerApp(jointWeiXinInfo.getData().getAppid());
            api.sendReq(request);
            // Passes this activity, which implements WXPayEntryActivity.PayResultListener, so the
            // WeChat result can reach onPaySuccess or onPayFailure.
            WXPayEntryActivity.startPayResult(ConfirmOrderActivity.this);
          } else if (jointWeiXinInfo != null) {
            ToastUtils.showShortToast(jointWeiXinInfo.getMsg());
          }
          return null;
        }
      }, JointWeiXinInfo.class);
    }
  }

  @Override public void onClick(View view) {
    // Choosing a row only records the method and swaps the two check images; payment starts only
    // from the pay text. Other view ids are ignored.
    switch (view.getId()) {
      case R.id.confirm_order_alipay_rl:
        alipayCheck.setBackgroundResource(R.drawable.pay_cb_select);
        weixinCheck.setBackgroundResource(R.drawable.pay_cb_default);
        payType = 1;
        break;
      case R.id.confirm_order_weixin_rl:
        alipayCheck.setBackgroundResource(R.drawable.pay_cb_default);
        weixinCheck.setBackgroundResource(R.drawable.pay_cb_select);
        payType = 2;
        break;
      case R.id.confirm_order_pay_price:
        pay();
        break;
    }
  }

  /**
   * Uses the same success screen and extras as the Alipay path, so the two should stay in step.
   */
  @Override public void onPaySuccess() {
    startActivity(
        new Intent(this, PaySuccessActivity.class).putExtra("courseid", courseId)
            .putExtra("coursetitle", titleText.getText().toString())
            .putExtra("courseprice", realPrice));
  }

  /**
   * Failure only shows a toast; the activity stays open and the pay text can be tapped again.
   */
  @Override public void onPayFailure() {
    ToastUtils.showShortToast("支付失败");
  }
}
