package com.syvotix.ieltsatoefl;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.BindException;
import java.net.Socket;
import java.util.Random;

/** Starts the replacement server (stubs/java/server) on 127.0.0.1:80 once per JVM, for tests that go through the app's URLs. */
public final class TestServer {
    private static final Random RANDOM = new Random();

    /**
     * Starts it through the system class loader, so that every Robolectric sandbox of this JVM shares one server
     * (and server.PaidOrders reaches it). If port 80 is already served by another test JVM, that server is used.
     */
    public static synchronized void start() {
        for (int i = 0; i < 50; i++) {
            try {
                ClassLoader.getSystemClassLoader().loadClass("server.Main").getMethod("start", int.class).invoke(null, 80);
                return;
            } catch (InvocationTargetException e) {
                if (!(e.getCause() instanceof BindException)) throw new IllegalStateException(e.getCause());
                // server.Main.lastSmsCode then asks the server already there over HTTP
                try (Socket s = new Socket(server.Main.HOST, 80)) {
                    return;
                } catch (IOException gone) {
                    // it was just stopping: try again
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A fresh phone number, so runs never collide on a shared server. */
    public static String newPhone() {
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }
}
