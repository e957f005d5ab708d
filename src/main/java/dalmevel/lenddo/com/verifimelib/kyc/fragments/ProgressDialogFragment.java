/*
 * Shows an indeterminate progress dialog that cannot be cancelled, with the title field as its
 * message or please_wait when title is null.
 */
package dalmevel.lenddo.com.verifimelib.kyc.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.Bundle;

import dalmevel.lenddo.com.verifimelib.R;

public class ProgressDialogFragment extends DialogFragment {

    private String title;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // create dialog
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(title != null ? title : getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /**
     * setCancelable(false) on the fragment blocks back-key and outside-touch dismissal. Any
     * exception from show, such as showing after state was saved, means the dialog simply does not
     * appear.
     */
    @Override
    public void show(FragmentManager fm, String tag) {
        try {
            setCancelable(false);
            super.show(fm, tag);
        } catch (Throwable e) {
            // eat exceptions
        }
    }
}
