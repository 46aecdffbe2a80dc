package com.dormevan;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.Backend;
import standin.Gateway;

import static org.robolectric.Shadows.shadowOf;

/** The host's part, as a phone gives it to the installed app: the stand-ins on this machine, a signing certificate, an ANDROID_ID. */
public class Host {
    public static Backend backend;
    public static Gateway gateway;

    /** Starts the stand-ins once and points the app's settings at them; gives the package its certificate and ANDROID_ID. */
    public static void start(Gateway gw) throws Exception {
        if (backend == null) {
            backend = Backend.start();
            gateway = gw;
            gateway.start();
            System.setProperty("dormevan.backend", backend.base());
            System.setProperty("dormevan.gateway", gateway.base());
        }
        Application app = RuntimeEnvironment.getApplication();
        byte[] cert = CertificateFactory.getInstance("X.509")
                .generateCertificate(Files.newInputStream(new File("src/start/host-cert.pem").toPath())).getEncoded();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature(cert)};
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** Runs the main looper and waits for background work until the condition holds (at most 15 s). */
    public static boolean until(BooleanSupplier done) throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        boolean quiet = false;
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            main.idle();
            // quiet on two polls in a row: a task whose thread has not started yet, or whose result was posted
            // after idle(), is not taken for done
            boolean now = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && main.isIdle();
            if (now && quiet && done.getAsBoolean()) return true;
            quiet = now;
        }
        return false;
    }

    /** Waits until no background work is left. */
    public static void settle() throws InterruptedException {
        until(() -> true);
    }
}
