/*
 * Robolectric test that drives the example host end to end and prints what it sees instead of
 * asserting. Setting up the host runs its onCreate, which starts the uploader for a result. The
 * captured intent is then used to build the uploader activity itself, so both share the same
 * extras. After reading the first screen, the test backs out and hands the uploader's result code
 * and intent back to the host, which runs the host's onActivityResult and updates its outcome
 * text.
 */
package com.example.dalmevelhost;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import dalmevel.lenddo.com.verifimelib.R;
import dalmevel.lenddo.com.verifimelib.TestSupport;
import dalmevel.lenddo.com.verifimelib.kyc.activities.DocumentUploaderActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the example host under Robolectric (its host here) and prints what opens, what the
 * uploader's first screen shows, and what the host shows after the user backs out.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void launch() throws Exception {
        Activity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        print("Opened " + started.intent.getComponent().getClassName()
                + " for application " + started.intent.getStringExtra("application_id"));

        Activity uploader = Robolectric.buildActivity(DocumentUploaderActivity.class, started.intent).setup().get();
        final ViewGroup rows = (ViewGroup) uploader.findViewById(R.id.id_types_container);
        // Reads nothing from the screen until the container holds at least one row.
        TestSupport.waitFor(() -> rows.getChildCount() > 0);
        print("First screen: " + ((Toolbar) uploader.findViewById(R.id.toolbar)).getTitle());
        print("  " + ((TextView) uploader.findViewById(R.id.tv_subtitle_officialid)).getText());
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // A row counts as captured when its delete button is visible; it is printed as [x],
            // otherwise as [ ].
            boolean captured = row.findViewById(R.id.btn_delete).getVisibility() == View.VISIBLE;
            print("  [" + (captured ? "x" : " ") + "] " + ((TextView) row.findViewById(R.id.label)).getText());
        }
        print("  Done button " + (uploader.findViewById(R.id.button_done).isEnabled() ? "enabled" : "disabled"));

        uploader.onBackPressed();
        shadowOf(host).receiveResult(started.intent, shadowOf(uploader).getResultCode(), shadowOf(uploader).getResultIntent());
        // Child 0 of the content frame is the TextView the host passed to setContentView.
        print("Back pressed; the host shows: "
                + ((TextView) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0)).getText());
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
