/*
 * Screen that shows one stored document, taking its label and its image file path from the
 * starting intent's "label" and "path" extras.
 */
package dalmevel.lenddo.com.verifimelib.kyc.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import dalmevel.lenddo.com.verifimelib.R;

/**
 * Shows one captured document: its label and the image stored at the "path" extra.
 */
public class ViewDocumentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout uses it.
        setTheme(R.style.DalmeVelTheme);
        setContentView(R.layout.activity_view_document);

        Intent intent = getIntent();
        TextView label = (TextView) findViewById(R.id.view_document_label);
        label.setText(intent.getStringExtra("label"));
        ImageView image = (ImageView) findViewById(R.id.view_document_image);
        // decodeFile returns null for a file that cannot be read or decoded, which leaves the
        // image empty.
        image.setImageBitmap(BitmapFactory.decodeFile(intent.getStringExtra("path")));
    }
}
