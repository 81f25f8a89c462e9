package server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Test only: the payment provider's notice that an order is paid, given to the replacement server that this
 * test JVM runs. TestServer starts that server through the system class loader, outside the Robolectric
 * sandboxes, so the notice is handed there too.
 */
public final class PaidOrders {

    private PaidOrders() {
    }

    /** Marks order coid paid; false if the server holds no such unpaid order. */
    public static boolean markPaid(long coid) {
        try {
            return (Boolean) ClassLoader.getSystemClassLoader().loadClass(PaidOrders.class.getName())
                    .getMethod("notice", long.class).invoke(null, coid);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean notice(long coid) {
        Store store = Main.running().store;
        synchronized (store) {
            JsonObject o = Store.find(store.orders, "COID", coid);
            if (o == null || Store.n(o, "IsPay") == 1) return false;
            o.addProperty("IsPay", "1");
            o.addProperty("PayMethod", "支付宝");
            o.addProperty("PaymentTime", Store.now());
            long until = System.currentTimeMillis() + Store.n(o, "Months") * 30L * 86400000L;
            o.addProperty("ValidTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(until)));
            for (JsonObject c : store.coupons) if (Store.n(c, "COID") == coid) c.addProperty("Used", true);
            return true;
        }
    }
}
