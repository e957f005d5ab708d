/*
 * Robolectric tests of sending stored documents. Before each test a passport file and a signature
 * file are recorded. Each test starts the local onboarding server on a free port, which writes
 * into a temporary folder, and opens the uploader for app-1 with only a summary page. They check
 * three things: the progress bar and result after a successful send, with server copies equal to
 * the stored files byte for byte; the error screen and a retry; and the order and thread of the
 * callbacks given to sendDocuments.
 */
package dalmevel.lenddo.com.verifimelib;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dalmevel.lenddo.com.verifimelib.kyc.activities.DocumentUploaderActivity;
import dalmevel.lenddo.com.verifimelib.kyc.callbacks.UploadProgressCallback;
import dalmevel.lenddo.com.verifimelib.models.DocumentConfig;
import dalmevel.lenddo.com.verifimelib.models.DocumentTypeDefinition;
import dalmevel.lenddo.com.verifimelib.sdk.utils.Utils;
import onboardingserver.OnboardingServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Rule
    public TemporaryFolder tempFolder = new TemporaryFolder();
    /**
     * Set by each test when it starts the server; tearDown stops it only if it was set.
     */
    private OnboardingServer server;
    private File received;

    @Before
    public void setUp() throws Exception {
        // The server writes each upload as received/<application_id>/<name><extension of
        // file_name>, which assertSent reads back.
        received = tempFolder.newFolder("received");
        store("passport", "passport.jpg");
        store("signature", "signature.png");
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The bytes need not form an image, since they are only compared byte for byte. The file
     * name's extension reaches the server copy, so assertSent looks for app-1/passport.jpg and
     * app-1/signature.png.
     */
    private static void store(String name, String fileName) throws Exception {
        File file = new File(TestSupport.context().getFilesDir(), fileName);
        Files.write(file.toPath(), ("bytes of " + fileName).getBytes(StandardCharsets.UTF_8));
        DocumentTypeDefinition definition = new DocumentTypeDefinition();
        definition.setName(name);
        definition.setType("others");
        Utils.recordDocumentImage(TestSupport.context(), definition, file.getPath());
    }

    /** Opens the uploader through DalmeVelManager as a host does and submits on the review page. */
    private static Activity submit() throws Exception {
        DocumentConfig config = new DocumentConfig();
        config.addSummaryPage();
        Activity uploader = TestSupport.openUploader(config);
        uploader.findViewById(R.id.submit).performClick();
        // Returns once the uploader's view tree holds the retry button, which the error test
        // clicks later.
        TestSupport.waitFor(() -> uploader.findViewById(R.id.retry_button) != null);
        return uploader;
    }

    private void assertSent(Activity uploader) throws Exception {
        ProgressBar progress = uploader.findViewById(R.id.progressBar);
        // Two documents give three progress steps: the callback test records three setProgress
        // calls for two documents and one for none. So 3 of max 3 means every step ran.
        TestSupport.waitFor(() -> uploader.isFinishing() && progress.getProgress() == 3);
        assertEquals(3, progress.getMax());
        assertEquals(Activity.RESULT_OK, shadowOf(uploader).getResultCode());
        // The finishing result carries the application id that openUploader passed to
        // DalmeVelManager.
        assertEquals("app-1", shadowOf(uploader).getResultIntent().getStringExtra("application_id"));
        for (String name : new String[] {"passport.jpg", "signature.png"}) {
            assertArrayEquals(Files.readAllBytes(new File(TestSupport.context().getFilesDir(), name).toPath()),
                    Files.readAllBytes(new File(received, "app-1/" + name).toPath()));
        }
    }

    /** Job 9: submit uploads every stored document and returns the application id. */
    @Test
    public void submitUploadsDocuments() throws Exception {
        server = TestSupport.startServer(received);
        assertSent(submit());
    }

    /** Job 9: an error answer shows the error screen; retry sends again once the server accepts. */
    @Test
    public void uploadErrorThenRetry() throws Exception {
        server = TestSupport.startServer(received);
        String address = "http://127.0.0.1:" + server.getPort();
        // The client appends /attachments, so posts go to /missing/attachments. The server answers
        // 404 for any path but /attachments, which gives an error status, not a connection
        // failure.
        TestSupport.setMetaData("onboarding_server_url", address + "/missing");
        Activity uploader = submit();
        View error = uploader.findViewById(R.id.error_container);
        TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        // While the error shows, the sending screen must be gone.
        assertEquals(View.GONE, uploader.findViewById(R.id.sending_screen_container).getVisibility());

        // Retry can succeed only because the client reads this setting again on each post.
        TestSupport.setMetaData("onboarding_server_url", address);
        uploader.findViewById(R.id.retry_button).performClick();
        assertSent(uploader);
    }

    /** Job 9: progress is told on the UI thread; completion once, after the last upload or with none. */
    @Test
    public void progressOnUiThreadAndOneCompletion() throws Exception {
        server = TestSupport.startServer(received);
        DocumentConfig config = new DocumentConfig();
        config.addSummaryPage();
        DocumentUploaderActivity uploader = (DocumentUploaderActivity) TestSupport.openUploader(config);
        List<String> heard = new ArrayList<>();
        // Called directly with a recording callback instead of through the submit button.
        uploader.sendDocuments(recorder(heard));
        TestSupport.waitFor(() -> heard.contains("complete app-1"));
        // A further 300 ms after completion, so that a late second completion or an extra progress
        // call would land in the list before it is compared.
        long settled = System.currentTimeMillis() + 300;
        TestSupport.waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(Arrays.asList("progress", "progress", "progress", "complete app-1"), heard);

        // With no documents stored, one progress call and one completion are still expected.
        Utils.clearDocuments(uploader);
        heard.clear();
        uploader.sendDocuments(recorder(heard));
        TestSupport.waitFor(() -> heard.contains("complete app-1"));
        assertEquals(Arrays.asList("progress", "complete app-1"), heard);
    }

    private static UploadProgressCallback recorder(final List<String> heard) {
        return new UploadProgressCallback() {
            @Override
            public void beforeSend(int totalSize) {
            }

            @Override
            public void setProgress(int progress) {
                // The thread is recorded as text, so a call off the main looper shows up as a
                // mismatch when the list is compared.
                heard.add(Looper.myLooper() == Looper.getMainLooper() ? "progress" : "progress off the UI thread");
            }

            @Override
            public void sendComplete(String applicationId, String status) {
                heard.add("complete " + applicationId);
            }

            @Override
            public void onError(int statusCode, String message) {
                // Errors and failures are recorded too, so any of them breaks the expected lists.
                heard.add("error " + statusCode);
            }

            @Override
            public void onFailure(Throwable throwable) {
                heard.add("failure");
            }
        };
    }
}
