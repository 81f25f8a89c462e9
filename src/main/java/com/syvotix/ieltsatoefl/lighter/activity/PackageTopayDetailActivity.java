/*
 * Shows a course package passed in the launching bundle, with its price, class count and validity,
 * and then loads that course's detail and coupons from the pay endpoint. If the course has no
 * coupons, or once the user picks one from the bottom popup, it asks the server for an Alipay
 * order string and a WeChat prepay bundle. Each successful order sets canAlipay or canWxpay. The
 * pay button reads alipayOr and either runs Alipay's PayTask on a background thread, whose result
 * returns through mHandler, or sends the prepared PayReq through the WeChat API. Outcomes are
 * shown by swapping fragments into R.id.container with showFragment.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvotix.ieltsatoefl.MyApp;
import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.lighter.adapter.BaseAdapterForlist;
import com.syvotix.ieltsatoefl.lighter.adapter.ViewHolderForlist;
import com.syvotix.ieltsatoefl.lighter.fragment.PaySucceedFragment;
import com.syvotix.ieltsatoefl.lighter.fragment.PayyFragment;
import com.syvotix.ieltsatoefl.model.Alipay;
import com.syvotix.ieltsatoefl.model.CourseDetail;
import com.syvotix.ieltsatoefl.model.ItemOrdertobepayed;
import com.syvotix.ieltsatoefl.model.PackageInf;
import com.syvotix.ieltsatoefl.model.WxPay;
import com.syvotix.ieltsatoefl.model.networkbean.CallbackForasynchttp;
import com.syvotix.ieltsatoefl.model.networkbean.MyStringCallback;
import com.syvotix.ieltsatoefl.presenter.HttpUtil;
import com.syvotix.ieltsatoefl.presenter.Requestt;
import com.syvotix.ieltsatoefl.util.PopupWindowHelper;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.util.U_Log;
import com.syvotix.ieltsatoefl.wxapi.MD5;
import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.pay.alipay.PayResult;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

public class PackageTopayDetailActivity extends BaseWithTitle_A {


    /**
     * Assigned at the end of onCreate; showFragment dereferences it, so fragments can only be
     * shown after onCreate has completed.
     */
    protected FragmentManager fm;

    public TextView countdown, allToCoast, packageIntroduce, pay, packageName, packageProfile, classHowmany, expDate, alipay, packageName1, wechat, hasRedpacket;
    FrameLayout toUseRedpacket;

    private String description;
    private PayReq req;
    /**
     * Created with this activity as context at construction time; genPayReq later registers it
     * with the appid returned by the server.
     */
    private final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
    private Map<String, String> resultunifiedorder;

    /**
     * The what value that marks a message as an Alipay result; handleMessage ignores any other
     * value.
     */
    private static final int SDK_PAY_FLAG = 1;
    ProgressDialog dialog;
    /**
     * Payment choice: 0 means Alipay, 1 means WeChat, and the initial 2 means nothing chosen yet,
     * which makes the pay button ask the user to choose.
     */
    int alipayOr = 2;
    /**
     * Each flag becomes true only when its order request returns NotPay == 0; until then, pressing
     * pay with that method shows a toast and re-enables the button.
     */
    public boolean canAlipay, canWxpay;
    /**
     * cpnid stays 0 until a coupon is picked and is sent as Cpnid in both order requests;
     * redPackagePrice is subtracted from CPrice for the displayed total.
     */
    public int redPackagePrice, cpnid;
    CountDownTimer mCountDownTimer;
    public PackageInf mPackageInf;
    public CourseDetail mCourseDetail;
    public ItemOrdertobepayed mItemOrdertobepayed;

    /**
     * The handler is built on the main thread during activity construction, so results posted from
     * AliPayThread run on the UI thread, where toasts, views and fragment transactions are
     * allowed.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // “9000”代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PackageTopayDetailActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Tag "2" identifies the success fragment in showFragment; the activity
                        // finishes right after adding it.
                        showFragment(String.valueOf(2), PaySucceedFragment.class);
                        finish();
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PackageTopayDetailActivity.this, "支付结果确认中, 请稍后从订单里查看",
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // 其他值视为支付失败

                            pay.setEnabled(true);

                            Toast.makeText(PackageTopayDetailActivity.this, "支付失败了", Toast.LENGTH_SHORT).show();
                            // Tag "3" is shared with the fragment that toPayWxx shows after
                            // sending a WeChat request.
                            showFragment(String.valueOf(3), PayyFragment.class);
                        }
                    }
                    U_Log.e("支付宝结果码", resultStatus);
                    break;
                }

            }
        }
    };
    /**
     * Built by OrderringAli as EncryptNo + "&" + SignEncode and handed to PayTask.pay; it stays
     * null until that order succeeds, which canAlipay guards against.
     */
    String orderInfo;
    /**
     * Number of coupons from the course detail; 0 both before the detail loads and when the course
     * has none.
     */
    int couponSize;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assignment inside the condition: description is read only for the "套餐" extra. When only
        // "package1" is present, mPackageInf stays null and the activity closes at the next check.
        if ((mPackageInf = mBundle.getParcelable("套餐")) != null) {
            description = mBundle.getString("LID");
        } else if ((mItemOrdertobepayed = mBundle.getParcelable("package1")) != null) {
        }
        if (mPackageInf == null) {
            finish();
            return;
        }
        // Created before readRed so that genPayReq, which runs from an asynchronous callback,
        // always has an object to fill.
        req = new PayReq();
        pay = (TextView) findViewById(R.id.pay);
        packageName = (TextView) findViewById(R.id.packageName);
        packageName1 = (TextView) findViewById(R.id.packageName1);
        packageIntroduce = (TextView) findViewById(R.id.packageIntroduction);
        packageProfile = (TextView) findViewById(R.id.packageProfile);
        packageName.setText(mPackageInf.CourseType + "\n" + mPackageInf.CourseQuantity + "课时");
        packageName1.setText(mPackageInf.CourseTitle);
        packageProfile.setText("介绍：" + (TextUtils.isEmpty(description) ? "" : description) + "\n详情请拨打 400-000-0000");
        classHowmany = (TextView) findViewById(R.id.classhowmany);
        expDate = (TextView) findViewById(R.id.EXPDATE);
        hasRedpacket = (TextView) findViewById(R.id.hasRedpacket);

        expDate.setText(" " + mPackageInf.EffectiveMonths + " 个月");
        classHowmany.setText(mPackageInf.CourseQuantity + "课时");
        allToCoast = (TextView) findViewById(R.id.alltocoast);
        allToCoast.setText("总计：￥" + mPackageInf.Price);
        alipay = (TextView) findViewById(R.id.alipayOr);
        wechat = (TextView) findViewById(R.id.wechatpayOr);
        // Needs mPackageInf and hasRedpacket to be set first, because the request URL uses
        // mPackageInf.ID and the callback writes to hasRedpacket.
        readRed();
        // toUseRedpacket is assigned inline as the first argument, so the field is set before the
        // listeners are attached.
        initListeners(
                toUseRedpacket = (FrameLayout) findViewById(R.id.toUseRedpacket), findViewById(R.id.chooseAlipay), findViewById(R.id.chooseWechat), pay);
        fm = getSupportFragmentManager();
    }

    private void readRed() {
        // Seconds since the epoch, shifted by the server offset. The same ff feeds both Auth
        // (uppercase MD5 of "VerifyType" + ff) and AuthTime (enciphered ff), so the two values
        // must come from one reading.
        String ff = String.valueOf(System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer);
        String pp = "http://" + "api.example/ECI/TOEFL_IEITS/user_pay.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&Auth=" + MD5.getMessageDigest(("VerifyType" + ff).getBytes()).toUpperCase() + "&AuthTime=" + U_Des.enciphertime(ff) + "&action=GetAppCourseDetail&UID=" + MyApp.uc_Uid + "&cid=" + mPackageInf.ID;

        Requestt.get(pp, new MyStringCallback<CourseDetail>() {
            @Override
            protected void onErr() {
                // Without course detail no order can be built, so the page closes.
                showToast(R.string.makeorderfailed);
                finish();
            }

            @Override
            protected void onNullData() {

            }

            @Override
            public void onSuccess(CourseDetail data) {
                mCourseDetail = data;
                // When coupons exist, only their count is shown and ordering waits until one is
                // picked. With none, both orders are requested at once with cpnid 0.
                if (mCourseDetail.coupon != null && (couponSize = mCourseDetail.coupon.size()) > 0) {
                    hasRedpacket.setText(couponSize + "个红包");
                } else {
                    hasRedpacket.setText((R.string.noredpacketnow));
                    OrderringAli();
                    orderringWx();
                }
            }

            @Override
            public Class getType() {
                return CourseDetail.class;
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_pay;
    }

    @Override
    protected void settitlebar() {
        title.setText(R.string.packagdetail);
    }

    @Override
    protected void click(View v) {
        super.click(v);
        switch (v.getId()) {
            case R.id.chooseAlipay:
                alipay.setBackgroundResource(R.mipmap.ic_fingerprint_black_18dp);
                alipayOr = 0;
                wechat.setBackgroundResource(R.mipmap.ic_fingerprint_white_18dp);
                break;
            case R.id.chooseWechat:
                wechat.setBackgroundResource(R.mipmap.ic_fingerprint_black_18dp);
                alipayOr = 1;
                alipay.setBackgroundResource(R.mipmap.ic_fingerprint_white_18dp);
                break;
            case R.id.pay:
                //发起支付
                if (couponSize > 0 && cpnid == 0) {
                    showToast("请选择红包");
                } else {
                    // Disabled before dispatch to stop repeated taps; each branch that cannot
                    // start a payment turns it back on.
                    pay.setEnabled(false);
                    switch (alipayOr) {
                        case 0:
                            if (canAlipay) {
                                toPayAlii();
                            } else {
                                showToast("支付宝支付暂不可用，还可选择其方式");
                                pay.setEnabled(true);
                            }
                            break;
                        case 1:
                            if (canWxpay) {
                                toPayWxx();
                            } else {
                                pay.setEnabled(true);
                                showToast(getString(R.string.cannotwxpay));
                            }
                            break;
                        case 2:
                            showToast("请先选择支付方式！");
                            pay.setEnabled(true);
                            break;
                    }
                }
                break;
            case R.id.toUseRedpacket:
                // Opens the coupon picker only when the loaded detail had at least one coupon.
                if (couponSize < 1) showToast(R.string.noredpacketnow);
                else {
                    toChooseRedpacket();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    ListView popView;
    PopupWindowHelper popupWindowHelper;

    /**
     * Builds a new ListView and popup on every call, listing mCourseDetail.coupon as "name :
     * price".
     */
    private void toChooseRedpacket() {
        popView = new ListView(this);
        popView.setAdapter(new BaseAdapterForlist<CourseDetail.CouponBean>(this, mCourseDetail.coupon, R.layout.item_readpackage) {
            @Override
            public void convert(ViewHolderForlist helper, CourseDetail.CouponBean item) {
                helper.setText(R.id.textt, item.name + " : " + item.price);
            }
        });
        popView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same coupon list the adapter was built from, so the picked
                // row maps directly to its coupon.
                cpnid = mCourseDetail.coupon.get(position).cpnid;
                redPackagePrice = mCourseDetail.coupon.get(position).price;
                // For example, CPrice 1000 and a coupon priced 100 show 实际支付：￥900. The initial
                // total comes from mPackageInf.Price instead.
                allToCoast.setText("实际支付：￥" + String.valueOf(mCourseDetail.CPrice - redPackagePrice));
                popupWindowHelper.dismiss();
                // This dialog is dismissed by whichever order callback returns first, on either
                // success or failure.
                dialog = ProgressDialog.show(PackageTopayDetailActivity.this, "恭喜选中红包", "正在努力生成订单");
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        dialog.dismiss();
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });
                // Requests new orders carrying the chosen cpnid; picking again reissues both
                // requests and overwrites orderInfo and req.
                OrderringAli();
                orderringWx();
            }
        });
        popView.setBackgroundResource(R.color.pressed);
        popupWindowHelper = new PopupWindowHelper(popView);
        popupWindowHelper.showAtLocationMatchwidR(popView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Copies the server's prepay fields into req. appId is a fixed value here, while registerApp
     * uses bean.appid from the response.
     */
    public void genPayReq(WxPay bean) {
        req.appId = "YOUR_WX_APP_ID";
        req.partnerId = bean.partnerid;
        req.prepayId = bean.prepayid;
        req.packageValue = bean.packageX;
        req.nonceStr = bean.noncestr;
        req.timeStamp = bean.timestamp;
        req.sign = bean.PaySign;
        msgApi.registerApp(bean.appid);
    }

    public void toPayWxx() {
        // Shows the tag "3" fragment right after sending; this method does not wait for a WeChat
        // result.
        msgApi.sendReq(req);
        showFragment(String.valueOf(3), PayyFragment.class);
    }


    public void toPayAlii() {
        // PayTask.pay blocks until the Alipay flow ends, so it runs off the main thread and
        // reports back through mHandler.
        new AliPayThread().start();
    }

    public void OrderringAli() {
        RequestParams params = new RequestParams();
        params.put("Action", "GetAppAliPayUrl");
        params.put("UID", MyApp.uc_Uid);
        // mCourseDetail must already be loaded; both callers run only after readRed's success
        // callback.
        params.put("cid", mCourseDetail.cid);
        params.put("Cpnid", cpnid);
        // Falls back to the loopback address when MyApp.IP is empty.
        params.put("UserIp", TextUtils.isEmpty(MyApp.IP) ? "127.0.0.1" : MyApp.IP);
        params.put("type", 1);
        String ff = String.valueOf(System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer);
        params.put("AuthTime", U_Des.enciphertime(ff));
        params.put("Auth", MD5.getMessageDigest(("VerifyType" + ff).getBytes()).toUpperCase());
        HttpUtil.get("http://api.example/ECI/TOEFL_IEITS/user_pay.ashx" + "?AppKey=YOUR_APP_KEY&SafeVerity=0", params, new CallbackForasynchttp<Alipay>() {
            @Override
            protected Class getType() {
                return Alipay.class;
            }

            @Override
            protected void onNullData() {

            }

            @Override
            protected void onSucceed(Alipay data) {
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                // A non-zero NotPay sends the user to the pending-orders screen. The isFinishing
                // check keeps the second of the two order callbacks from navigating again after
                // the first has called finish.
                if (data.NotPay == 0) {
                    orderInfo = data.EncryptNo + "&" + data.SignEncode;
                    canAlipay = true;
                } else if (!isFinishing()) {
                    toA(OrderstobepayedActivity.class);
                    showToast(getString(R.string.uselessorder));
                    finish();
                }
            }

            @Override
            protected void onFailur() {
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                showToast(R.string.makeorderfailed);
                // Re-enables pay so a later tap can reach the availability checks again.
                pay.setEnabled(true);
            }

        });
    }

    public void orderringWx() {
        RequestParams params = new RequestParams();
        params.put("Action", "GetAppWXPayUrl");
        params.put("UID", MyApp.uc_Uid);
        params.put("cid", mCourseDetail.cid);
        params.put("Cpnid", cpnid);
        params.put("UserIp", TextUtils.isEmpty(MyApp.IP) ? "127.0.0.1" : MyApp.IP);
        params.put("type", 1);
        String ff = String.valueOf(System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer);
        params.put("AuthTime", U_Des.enciphertime(ff));
        params.put("Auth", MD5.getMessageDigest(("VerifyType" + ff).getBytes()).toUpperCase());
        HttpUtil.get("http://api.example/ECI/TOEFL_IEITS/user_pay.ashx" + "?AppKey=YOUR_APP_KEY&SafeVerity=0", params, new CallbackForasynchttp<WxPay>() {
            @Override
            protected Class getType() {
                return WxPay.class;
            }

            @Override
            protected void onNullData() {

            }

            @Override
            protected void onSucceed(WxPay data) {
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                // Same NotPay handling as the Alipay callback; only a zero value prepares req and
                // allows WeChat payment.
                if (data.NotPay == 0) {

                    genPayReq(data);
                    canWxpay = true;
                } else if (!isFinishing()) {
                    toA(OrderstobepayedActivity.class);
                    showToast(getString(R.string.uselessorder));
                    finish();
                }

            }

            @Override
            protected void onFailur() {
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                showToast(getString(R.string.makeorderfailed));
                // Same cleanup as the Alipay failure path.
                pay.setEnabled(true);
            }

        });
    }

    /**
     * The fragment currently visible in R.id.container; showFragment hides it before showing
     * another.
     */
    Fragment curFragment;

    /**
     * Finds a fragment by tag, or creates one through its no-argument constructor and adds it
     * while hiding curFragment. An existing fragment is shown instead. It returns false only when
     * instantiation throws.
     */
    public boolean showFragment(String tag, Class<? extends Fragment> modelFragment) {
        Fragment f = fm.findFragmentByTag(tag);
        if (f == null) {
            Fragment fragment;
            try {
                fragment = modelFragment.newInstance();
                f = fragment;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (curFragment == null) {//刚开始一个都没有
                // commitAllowingStateLoss avoids an IllegalStateException if a payment result
                // arrives after the activity's state has been saved.
                fm.beginTransaction()
                        .add(R.id.container, f, tag).commitAllowingStateLoss();
            } else {
                fm.beginTransaction()
                        .hide(curFragment)
                        .add(R.id.container, f, tag).commitAllowingStateLoss();
            }
        } else {
            // The requested fragment is already visible, so no transaction is needed.
            if (curFragment == f) return true;
            if (curFragment != null) {
                fm.beginTransaction().hide(curFragment).show(f).commit();
            } else fm.beginTransaction().show(f).commitAllowingStateLoss();
        }
        curFragment = f;
        return true;
    }

    /**
     * Runs one Alipay payment using the orderInfo prepared earlier.
     */
    private class AliPayThread extends Thread {
        @Override
        public void run() {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(PackageTopayDetailActivity.this);
            // 调用支付接口，获取支付结果
            String result = alipay.pay(orderInfo, true);

            // Carries the raw result string; handleMessage parses it with PayResult and branches
            // on its status code.
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    }
}
