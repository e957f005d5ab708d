package dalmevel.lenddo.com.verifimelib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import dalmevel.lenddo.com.verifimelib.kyc.activities.DocumentUploaderActivity;
import dalmevel.lenddo.com.verifimelib.models.DocumentConfig;
import onboardingserver.OnboardingServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test glue: the host app's manifest meta-data, the onboarding server replacement on a
 * free port of 127.0.0.1, and waiting for background work that posts to the main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Sets (or, with null, removes) a host manifest meta-data value. */
    public static void setMetaData(String key, String value) {
        Context context = context();
        PackageInfo info = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString(key, value);
    }

    /** Starts the server replacement storing into folder and points the host's setting at it. */
    public static OnboardingServer startServer(File folder) throws Exception {
        OnboardingServer server = OnboardingServer.start("127.0.0.1", 0, folder);
        setMetaData("onboarding_server_url", "http://127.0.0.1:" + server.getPort());
        return server;
    }

    /** Opens the uploader for app-1 through DalmeVelManager as a host does. */
    public static Activity openUploader(DocumentConfig config) {
        setMetaData("partner_script_id_dalmevel", "script-1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DalmeVelManager.getInstance().showDocumentUploader(host, "app-1", config, null);
        return Robolectric.buildActivity(DocumentUploaderActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Runs the main looper until condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }
}
