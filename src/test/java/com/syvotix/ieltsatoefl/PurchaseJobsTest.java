/*
 * Drives the purchase screens in Robolectric against the backend that call() reaches: listing
 * packages, opening the pay screen, picking a coupon, paying, and listing or deleting orders. Each
 * test logs in with Jobs.login(), then either builds an activity directly or clicks through from
 * MainActivity. Jobs.next picks up the activity each click starts, and Jobs.until waits for
 * asynchronous loads. Server state is seeded and checked outside the UI through order(), call()
 * and server.PaidOrders.markPaid, so a test can set up paid and unpaid orders before it opens a
 * list. Only the paid-path test swaps PayTask for the PaidPayTask shadow; the other payments fail
 * and leave their orders unpaid.
 */
package com.syvotix.ieltsatoefl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.syvotix.ieltsatoefl.lighter.activity.OrdersActivity;
import com.syvotix.ieltsatoefl.lighter.activity.OrderstobepayedActivity;
import com.syvotix.ieltsatoefl.lighter.activity.PackageListAcitvity;
import com.syvotix.ieltsatoefl.lighter.activity.PackageTopayDetailActivity;
import com.syvotix.ieltsatoefl.lighter.activity.PackagesActivity;
import com.syvotix.ieltsatoefl.lighter.fragment.PaySucceedFragment;
import com.syvotix.ieltsatoefl.lighter.fragment.PayyFragment;
import com.syvotix.ieltsatoefl.model.ItemOrdertobepayed;
import com.syvotix.ieltsatoefl.model.PackageInf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The course tab, buying a package (unpaid with the payment stand-ins; paid only through a test shadow), and orders. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {

    /** Test-only payment provider that accepts every payment; the stand-in in stubs/ never does. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        public String pay(String orderInfo, boolean isShowPayLoading) {
            // Returns at once without contacting anything. The paid-path test shows that the pay
            // screen answers resultStatus 9000 with the success toast and PaySucceedFragment.
            return "resultStatus={9000};memo={};result={}";
        }
    }

    @Test
    public void courseTabListsPackagesAndLeadsToBuying() {
        Jobs.login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.course).performClick();
        // settle(0) runs the pending main-looper work, so the fragment that the tab click added
        // under tag "1" exists with a view before it is looked up.
        Jobs.settle(0);
        RecyclerView rows = main.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.recyclerView);
        // The package list loads asynchronously, so the row checks below must wait until both
        // expected packages are bound.
        Jobs.until(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("写作精改3次卡", text(rows, 0, R.id.name));
        assertEquals("8课时  ￥ 720", text(rows, 1, R.id.price));
        // Clicking the second row must open the pay screen for that same package, which the name
        // and total checks confirm.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        PackageTopayDetailActivity pay = Jobs.next(PackageTopayDetailActivity.class);
        assertEquals(text(rows, 1, R.id.name), pay.packageName1.getText().toString());
        // With no coupon chosen, the total is the row's price unchanged.
        assertEquals("总计：￥720", pay.allToCoast.getText().toString());
    }

    @Test
    public void buyingWithACouponLeavesAnUnpaidOrder() {
        String uid = String.valueOf(Jobs.login().Uc_Uid);
        // The uid is kept so the server can be queried directly for this user's unpaid orders
        // afterwards.
        PackagesActivity packages = Robolectric.buildActivity(PackagesActivity.class).setup().get();
        RecyclerView writings = packages.findViewById(R.id.normalPackeges);
        // Waiting on the normal list is the sign that the page has loaded before the first row of
        // the excellent list is clicked.
        Jobs.until(() -> writings.getAdapter().getItemCount() == 2);
        ((RecyclerView) packages.findViewById(R.id.excellentPackeges)).findViewHolderForAdapterPosition(0).itemView.performClick();
        PackageListAcitvity list = Jobs.next(PackageListAcitvity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        Jobs.until(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("考官级", text(rows, 0, R.id.teacherType));
        assertEquals("教授级", text(rows, 1, R.id.teacherType));
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        PackageTopayDetailActivity pay = Jobs.next(PackageTopayDetailActivity.class);
        // mCourseDetail is filled in by the detail request, and the coupon count and coupon popup
        // depend on it.
        Jobs.until(() -> pay.mCourseDetail != null);
        assertEquals("2个红包", pay.hasRedpacket.getText().toString());
        pickCoupon(pay, 0, "新人红包 : 100");
        // The paid amount is the course price less the 100 coupon, shown with one decimal place.
        assertEquals("实际支付：￥1899.0", pay.allToCoast.getText().toString());
        pay.findViewById(R.id.chooseAlipay).performClick();
        pay.pay.performClick();
        // With the real PayTask the payment fails, so the screen adds PayyFragment under tag "3"
        // and shows the failure toast instead of the success fragment.
        Jobs.until(() -> pay.getSupportFragmentManager().findFragmentByTag("3") != null);
        assertTrue(pay.getSupportFragmentManager().findFragmentByTag("3") instanceof PayyFragment);
        assertEquals("支付失败了", ShadowToast.getTextOfLatestToast());
        // The order made when the coupon was picked stays on the server as unpaid and still
        // carries the coupon's 100.
        JsonArray unpaid = call("GetMyUnpayOrders", "&UID=" + uid).getAsJsonArray();
        assertEquals(1, unpaid.size());
        assertEquals("前考官口语强化", unpaid.get(0).getAsJsonObject().get("CourseName").getAsString());
        assertEquals("100", unpaid.get(0).getAsJsonObject().get("CpnPrice").getAsString());
    }

    @Test
    public void ordersShowPaidOnesAndDeleteUnpaidOnes() {
        String uid = String.valueOf(Jobs.login().Uc_Uid);
        // Reads this user's coupons for course 1 so that two distinct coupon ids can be tied to
        // seeded orders.
        JsonArray coupons = call("GetAppCourseDetail", "&UID=" + uid + "&cid=1").getAsJsonObject().getAsJsonArray("coupon");
        String c1 = coupons.get(0).getAsJsonObject().get("cpnid").getAsString(), c2 = coupons.get(1).getAsJsonObject().get("cpnid").getAsString();
        // Three orders are seeded. Course 1 with coupon c1 is marked paid, course 2 uses no coupon
        // ("0"), and course 3 holds c2; the last two stay unpaid.
        server.PaidOrders.markPaid(order(uid, 1, c1));
        order(uid, 2, "0");
        order(uid, 3, c2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.minetab).performClick();
        Jobs.settle(0);
        // The mine tab's fragment carries tag "3", and its menu row at adapter position 4 opens
        // OrdersActivity.
        RecyclerView menu = main.getSupportFragmentManager().findFragmentByTag("3").getView().findViewById(R.id.recyclerView);
        menu.findViewHolderForAdapterPosition(4).itemView.performClick();
        OrdersActivity orders = Jobs.next(OrdersActivity.class);
        RecyclerView paid = orders.findViewById(R.id.recyclerView);
        // Only the paid order is listed on this screen.
        Jobs.until(() -> paid.getAdapter().getItemCount() == 1);
        assertEquals("前考官口语强化", text(paid, 0, R.id.orderName));

        // The other button switches to the unpaid-orders screen.
        orders.findViewById(R.id.other).performClick();
        OrderstobepayedActivity unpaid = Jobs.next(OrderstobepayedActivity.class);
        RecyclerView rows = unpaid.findViewById(R.id.recyclerView);
        Jobs.until(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("教授写作强化", text(rows, 1, R.id.orderName));
        // A long click asks to delete that single order; confirm presses the dialog button and
        // waits for the expected toast.
        rows.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        confirm("删除成功");
        assertEquals(1, rows.getAdapter().getItemCount());
        // The other button on this screen deletes every remaining unpaid order, here just one,
        // which leaves the list empty.
        unpaid.findViewById(R.id.other).performClick();
        confirm("成功删除1条订单");
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(0, call("GetMyUnpayOrders", "&UID=" + uid).getAsJsonArray().size());
        // Deleting the course-3 order releases c2, while c1 stays held by the paid order, so
        // exactly one coupon is listed again.
        assertEquals("the held coupon is free again", 1,
                call("GetAppCourseDetail", "&UID=" + uid + "&cid=1").getAsJsonObject().getAsJsonArray("coupon").size());
    }

    @Test
    public void refusals_payBeforePickingACoupon_deleteAPaidOrder() {
        String uid = String.valueOf(Jobs.login().Uc_Uid);
        PackageTopayDetailActivity pay = detail();
        pay.findViewById(R.id.chooseAlipay).performClick();
        // Paying before a coupon is chosen is refused with a toast before any order exists, as the
        // empty unpaid list below shows.
        pay.pay.performClick();
        assertEquals("请选择红包", ShadowToast.getTextOfLatestToast());
        assertEquals(0, call("GetMyUnpayOrders", "&UID=" + uid).getAsJsonArray().size());

        long coid = order(uid, 2, "0");
        OrderstobepayedActivity unpaid = Robolectric.buildActivity(OrderstobepayedActivity.class).setup().get();
        RecyclerView rows = unpaid.findViewById(R.id.recyclerView);
        Jobs.until(() -> rows.getAdapter().getItemCount() == 1);
        // The order is marked paid after the list has loaded, so the row stays on screen while the
        // server sees it as paid. The delete request is then refused and the row remains.
        server.PaidOrders.markPaid(coid);
        rows.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        confirm("已支付订单，不能删除");
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
    public void paidPathShowsPaySucceedAndCloses() {
        Jobs.login();
        PackageTopayDetailActivity pay = detail();
        // Coupon 1 is the second row of the popup; picking it makes the orders that the payment
        // then uses.
        pickCoupon(pay, 1, "写作红包 : 30");
        pay.findViewById(R.id.chooseAlipay).performClick();
        pay.pay.performClick();
        // Once PaidPayTask reports success, tag "2" holds PaySucceedFragment and the screen
        // finishes itself.
        Jobs.until(() -> pay.getSupportFragmentManager().findFragmentByTag("2") != null);
        assertTrue(pay.getSupportFragmentManager().findFragmentByTag("2") instanceof PaySucceedFragment);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void payScreenStartedWithAPendingOrderClosesInsteadOfCrashing() {
        // The pay screen gets an ItemOrdertobepayed under "package1" and no PackageInf under the
        // "套餐" key that detail() uses. It is expected to finish rather than throw.
        ItemOrdertobepayed o = new ItemOrdertobepayed();
        o.COID = "1";
        o.CourseName = "前考官口语强化";
        Bundle b = new Bundle();
        b.putParcelable("package1", o);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PackageTopayDetailActivity.class).putExtra("bundle", b);
        assertTrue(Robolectric.buildActivity(PackageTopayDetailActivity.class, i).setup().get().isFinishing());
    }

    /** The pay screen for the 写作精改3次卡 package, as PackagesActivity opens it, with its coupons loaded. */
    private static PackageTopayDetailActivity detail() {
        // Only ID, title and price are set; the rest of the detail arrives from the server and
        // fills mCourseDetail.
        PackageInf p = new PackageInf();
        p.ID = 7;
        p.CourseTitle = "写作精改3次卡";
        p.Price = "299";
        Bundle b = new Bundle();
        // The extras go in a Bundle stored under "bundle", the shape the pay screen reads.
        b.putParcelable("套餐", p);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PackageTopayDetailActivity.class).putExtra("bundle", b);
        PackageTopayDetailActivity a = Robolectric.buildActivity(PackageTopayDetailActivity.class, i).setup().get();
        Jobs.until(() -> a.mCourseDetail != null);
        return a;
    }

    /** Opens the coupon popup, checks row n as ViewHolderForlist bound it and picks it; the orders are then made. */
    private static void pickCoupon(PackageTopayDetailActivity a, int n, String shown) {
        a.findViewById(R.id.toUseRedpacket).performClick();
        // The coupon button opens a popup window, and the latest popup's content view is the
        // coupon ListView.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Calling getView with a null convertView builds a fresh row, so the check reads the text
        // exactly as the adapter binds it for position n.
        View row = list.getAdapter().getView(n, null, list);
        assertEquals(shown, ((TextView) row.findViewById(R.id.textt)).getText().toString());
        // performItemClick passes n as both the position and the id.
        list.performItemClick(row, n, n);
        Jobs.until(() -> a.canAlipay && a.canWxpay);
    }

    /** Presses 确定 on the dialog shown and waits for the toast. */
    private static void confirm(String toast) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The toast only appears after the server answers, so the wait is needed. The assertion
        // then reports the actual toast text on a mismatch.
        Jobs.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads a TextView in the bound row at adapter position n. The row must already be laid out,
     * otherwise findViewHolderForAdapterPosition returns null and this throws.
     */
    private static String text(RecyclerView rows, int n, int id) {
        return ((TextView) rows.findViewHolderForAdapterPosition(n).itemView.findViewById(id)).getText().toString();
    }

    /** An unpaid order made as the pay screen makes it (GetAppAliPayUrl); its COID. */
    private static long order(String uid, int cid, String cpnid) {
        // The pay-URL action both creates the order and returns EncryptNo, a query string that
        // starts with out_trade_no=<digits>&.
        String no = call("GetAppAliPayUrl", "&UID=" + uid + "&cid=" + cid + "&Cpnid=" + cpnid + "&type=1").getAsJsonObject().get("EncryptNo").getAsString();
        // The regex keeps only those digits: out_trade_no=42&subject=x gives 42. If EncryptNo does
        // not match, replaceAll returns it whole and parseLong throws.
        return Long.parseLong(no.replaceAll("^out_trade_no=(\\d+)&.*$", "$1"));
    }

    /**
     * Performs a blocking GET on the pay handler with the signing fields from Jobs.signed(). It
     * returns the response's "data" member, which callers read as an array or an object depending
     * on the action.
     */
    private static JsonElement call(String action, String params) {
        String url = "http://api.example/ECI/TOEFL_IEITS/user_pay.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0" + Jobs.signed() + "&action=" + action + params;
        try (InputStream in = new URL(url).openStream()) {
            // The body is decoded as UTF-8 before parsing, which the Chinese course names compared
            // in the tests need.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("data");
        } catch (Exception e) {
            // Any failure, whether network or parsing, becomes an IllegalStateException whose
            // message is the full request URL.
            throw new IllegalStateException(url, e);
        }
    }
}
