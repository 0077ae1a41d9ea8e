package com.velranor.velranor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velranor.stub.BackendServer;
import com.velranor.velranor.application.VelraNorController;

import java.util.function.BooleanSupplier;

/** Starts the backend replacement for a test and points the app's setting at it. */
public final class TestBackend {

    private TestBackend() {
    }

    public static BackendServer start() throws Exception {
        BackendServer backend = BackendServer.start(0);
        System.setProperty(VelraNorController.BACKEND_SETTING, backend.url());
        return backend;
    }

    public static void stop(BackendServer backend) {
        System.clearProperty(VelraNorController.BACKEND_SETTING);
        backend.stop();
    }

    /** Runs the main looper until the condition holds, as the device would while answers arrive. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
