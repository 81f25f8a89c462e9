package com.syvotix.ieltsatoefl;

import java.io.IOException;
import java.net.BindException;
import java.net.Socket;
import java.util.Random;

/** Starts the replacement server (stubs/java/server) on 127.0.0.1:80 once per JVM, for tests that go through the app's URLs. */
public final class TestServer {
    private static final Random RANDOM = new Random();

    /** If port 80 is already served (another test JVM, or another sandbox of this one), that server is used. */
    public static synchronized void start() {
        for (int i = 0; i < 50; i++) {
            try {
                server.Main.start(80);
                return;
            } catch (BindException e) {
                // server.Main's test hooks then ask the server already there over HTTP
                try (Socket s = new Socket(server.Main.HOST, 80)) {
                    return;
                } catch (IOException gone) {
                    // it was just stopping: try again
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A fresh phone number, so runs never collide on a shared server. */
    public static String newPhone() {
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }
}
