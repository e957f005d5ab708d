/*
 * Exercises the host-facing entry points: DalmeVelManager.showDocumentUploader from a plain host
 * activity, the static onActivityResult that turns the uploader's result into callbacks, the step
 * sequence, document clearing, theming and the member-profile model. A single Recorder implements
 * both callback interfaces and appends each event to log, so each test checks the exact order of
 * calls as one string. open sets the partner script meta-data before launching and returns the
 * start request; start builds the uploader from that intent; deliver forwards the uploader's
 * result with the original request code.
 */
package dalmevel.lenddo.com.verifimelib;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import dalmevel.lenddo.com.verifimelib.kyc.activities.DocumentUploaderActivity;
import dalmevel.lenddo.com.verifimelib.kyc.callbacks.DalmeVelCallback;
import dalmevel.lenddo.com.verifimelib.kyc.fragments.CaptureSelfieFragment;
import dalmevel.lenddo.com.verifimelib.kyc.fragments.OfficialIDFragment;
import dalmevel.lenddo.com.verifimelib.kyc.fragments.ReviewDocumentsFragment;
import dalmevel.lenddo.com.verifimelib.listeners.OnDocumentUploadCompleteListener;
import dalmevel.lenddo.com.verifimelib.models.DocumentConfig;
import dalmevel.lenddo.com.verifimelib.models.DocumentTypeDefinition;
import dalmevel.lenddo.com.verifimelib.models.Theme;
import dalmevel.lenddo.com.verifimelib.sdk.models.FormData;
import dalmevel.lenddo.com.verifimelib.sdk.models.MemberProfile;
import dalmevel.lenddo.com.verifimelib.sdk.models.SocialNetworkType;
import dalmevel.lenddo.com.verifimelib.sdk.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HostFlowTest {

    /**
     * Written only by Recorder; error entries have no separator, while success and cancel entries
     * end in a semicolon.
     */
    private final StringBuilder log = new StringBuilder();
    private final Recorder recorder = new Recorder();
    private Activity host;

    @Before
    public void setUp() {
        // A bare Activity acts as the host app that launches the uploader and receives its result.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // DalmeVelManager is a singleton, so the theme set in clearDocumentsAndTheme is reset to
        // the default here to keep it out of other tests.
        DalmeVelManager.getInstance().setTheme(new Theme());
    }

    /** Job 1: the host opens the uploader only with a partner script id. */
    @Test
    public void hostOpensUploader() throws Exception {
        // Without partner_script_id_dalmevel meta-data, the manager reports error 400 through the
        // callback and starts nothing.
        TestSupport.setMetaData("partner_script_id_dalmevel", null);
        DocumentConfig config = new DocumentConfig();
        DalmeVelManager.getInstance().showDocumentUploader(host, "app-1", config, recorder);
        assertEquals("error 400", log.toString());
        assertNull(shadowOf(host).getNextStartedActivity());

        // Opening succeeds once open sets the meta-data to "script-7"; the config object passed in
        // also gets that script id, as well as the copy sent in the intent.
        config.addSummaryPage("Partner");
        config.addForm(new FormData().put("name", "Ann").putVerificationData("dob", "1990"));
        Intent intent = open(config).intent;
        assertEquals(DocumentUploaderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("app-1", intent.getStringExtra("application_id"));
        assertEquals("script-7", config.getPartnerScriptId());
        DocumentConfig sent = DocumentConfig.fromBundle(intent);
        assertEquals("script-7", sent.getPartnerScriptId());
        assertEquals(DocumentConfig.SUMMARY, sent.getSteps().get(0).getStepId());
        // The form's verification data and partner data end up in separate JSON string extras.
        assertEquals("1990", new JSONObject(intent.getStringExtra("verificationData")).getString("dob"));
        assertEquals("Ann", new JSONObject(intent.getStringExtra("partnerData")).getString("name"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Job 2: the host gets cancel (back or a step's cancel) and success through DalmeVelManager.onActivityResult. */
    @Test
    public void hostGetsResult() {
        DocumentConfig config = new DocumentConfig();
        config.addSummaryPage("Partner");
        ShadowActivity.IntentForResult started = open(config);

        DocumentUploaderActivity uploader = start(started.intent);
        // Back on the first and only step cancels the uploader.
        uploader.onBackPressed();
        deliver(started.requestCode, uploader);
        // A result with a request code other than the one the manager used produces no callback,
        // so the log still shows one cancel.
        DalmeVelManager.onActivityResult(started.requestCode + 1, Activity.RESULT_CANCELED, null, recorder);
        assertEquals("canceled;", log.toString());

        // Each round builds a fresh uploader from the same intent and reuses the same request
        // code.
        uploader = start(started.intent);
        // processComplete with an application id reaches the host as onSuccess with that id.
        uploader.processComplete("app-1");
        deliver(started.requestCode, uploader);
        assertEquals("canceled;success app-1;", log.toString());

        uploader = start(started.intent);
        uploader.cancel();
        deliver(started.requestCode, uploader);
        assertEquals("canceled;success app-1;canceled;", log.toString());
    }

    /** Job 3: the configured steps show in order and back walks them back, then cancels. */
    @Test
    public void stepsShowInOrder() throws Exception {
        DocumentConfig config = new DocumentConfig();
        config.addDocumentUploadPage("id").addPhotoDocument("passport", "Passport", false, 1.0);
        config.addStep(DocumentConfig.CAPTURE_SELFIE);
        config.addSummaryPage("Partner");
        DocumentUploaderActivity uploader = start(open(config).intent);
        assertStep(uploader, OfficialIDFragment.class);
        ViewGroup rows = (ViewGroup) uploader.findViewById(R.id.id_types_container);
        // The rows are added after the fragment appears, so the test waits for the single passport
        // row.
        TestSupport.waitFor(() -> rows.getChildCount() == 1);
        // Done is enabled with nothing captured because the only row was added as not required.
        assertTrue(uploader.findViewById(R.id.button_done).isEnabled());

        uploader.findViewById(R.id.button_done).performClick();
        assertStep(uploader, CaptureSelfieFragment.class);
        uploader.findViewById(R.id.continue_button).performClick();
        assertStep(uploader, ReviewDocumentsFragment.class);
        // Back walks the steps in reverse without finishing; only back on the first step cancels.
        uploader.onBackPressed();
        assertStep(uploader, CaptureSelfieFragment.class);
        uploader.onBackPressed();
        assertStep(uploader, OfficialIDFragment.class);
        assertFalse(uploader.isFinishing());
        uploader.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(uploader).getResultCode());
        assertTrue(uploader.isFinishing());
    }

    /** Job 10: clearDocuments empties the store; setTheme colours the ID screen. */
    @Test
    public void clearDocumentsAndTheme() {
        Context context = TestSupport.context();
        DocumentTypeDefinition passport = new DocumentTypeDefinition();
        passport.setName("passport");
        Utils.recordDocumentImage(context, passport, "/tmp/passport.jpg");
        assertEquals(1, Utils.countDocuments(context));
        DalmeVelManager.getInstance().clearDocuments(context);
        assertTrue(Utils.getDocuments(context).isEmpty());

        // With this theme the toolbar takes the second colour and the status bar the first; these
        // are checked after the looper runs the pending UI work.
        DalmeVelManager.getInstance().setTheme(new Theme(R.color.red, R.color.completed_background, R.color.accent));
        DocumentConfig config = new DocumentConfig();
        config.addDocumentUploadPage("id").setHeaderText("Your ID").addSignature("Sign", 1.0);
        DocumentUploaderActivity uploader = start(open(config).intent);
        shadowOf(Looper.getMainLooper()).idle();
        ColorDrawable toolbar = (ColorDrawable) uploader.findViewById(R.id.toolbar).getBackground();
        assertEquals(context.getColor(R.color.completed_background), toolbar.getColor());
        assertEquals(context.getColor(R.color.red), uploader.getWindow().getStatusBarColor());
    }

    /** Job 12: MemberProfile parsing (full and partial) and SocialNetworkType names. */
    @Test
    public void memberProfileAndNetworkNames() throws Exception {
        // The full profile nests the Facebook access token under
        // data.access.Facebook.token.access_token.
        MemberProfile full = MemberProfile.fromJSON(new JSONObject("{\"data\":{\"id\":\"m1\",\"basic\":{},"
                + "\"access\":{\"Facebook\":{\"token\":{\"access_token\":\"fb-1\",\"expires\":5}}}}}"));
        assertEquals("m1", full.getId());
        assertEquals("fb-1", full.getFbAccessToken());
        // A Facebook entry with no token gives a null token rather than an exception.
        MemberProfile partial = MemberProfile.fromJSON(
                new JSONObject("{\"data\":{\"id\":\"m2\",\"access\":{\"Facebook\":{}}}}"));
        assertEquals("m2", partial.getId());
        assertNull(partial.getFbAccessToken());

        StringBuilder names = new StringBuilder();
        for (SocialNetworkType type : SocialNetworkType.values()) {
            names.append(type.getName()).append(',');
            assertSame(type, SocialNetworkType.fromString(type.getName()));
        }
        assertEquals("Facebook,Twitter,Yahoo,LinkedIn,Google,", names.toString());
        // fromString matches names exactly, so the lower-case spelling gives null.
        assertNull(SocialNetworkType.fromString("facebook"));
    }

    private ShadowActivity.IntentForResult open(DocumentConfig config) {
        // The meta-data is set on every call, so each test that opens the uploader gets script id
        // "script-7".
        TestSupport.setMetaData("partner_script_id_dalmevel", "script-7");
        DalmeVelManager.getInstance().showDocumentUploader(host, "app-1", config, recorder);
        // The next request for result gives both the uploader intent and the request code that
        // deliver must pass on.
        return shadowOf(host).getNextStartedActivityForResult();
    }

    private DocumentUploaderActivity start(Intent intent) {
        return Robolectric.buildActivity(DocumentUploaderActivity.class, intent).setup().get();
    }

    private void deliver(int requestCode, Activity uploader) {
        ShadowActivity shadow = shadowOf(uploader);
        // Passes on the uploader's own result code and intent, as the system would to the host.
        DalmeVelManager.onActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent(), recorder);
    }

    private static void assertStep(Activity activity, Class<? extends Fragment> expected) {
        // Idling first lets pending fragment transactions commit, so the fragment in
        // android.R.id.content is the current step.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(expected, shown.getClass());
    }

    private class Recorder implements OnDocumentUploadCompleteListener, DalmeVelCallback {
        @Override
        public void onFailure(Throwable ex) {
            log.append("failure");
        }

        @Override
        public void onError(int statusCode, String rawResponse) {
            log.append("error ").append(statusCode);
        }

        @Override
        public void onSuccess(String token) {
            log.append("success ").append(token).append(';');
        }

        @Override
        public void onCanceled() {
            log.append("canceled;");
        }
    }
}
