package com.syvotix.ieltsatoefl;

import java.io.IOException;
import java.net.BindException;
import java.util.Random;

/** Starts the replacement server (stubs/java/server) on 127.0.0.1:80 once per JVM, for tests that go through the app's URLs. */
public final class TestServer {
    private static final Random RANDOM = new Random();

    /** If port 80 is already taken (another test JVM, or another sandbox of this one), that server is used. */
    public static synchronized void start() {
        try {
            server.Main.start(80);
        } catch (BindException e) {
            // port taken: the server already there answers; server.Main's test hooks then ask it over HTTP
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A fresh phone number, so runs never collide on a shared server. */
    public static String newPhone() {
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }
}
