/*
 * Shows the upload screen while the gathered KYC documents are sent, and reacts to the upload's
 * progress callbacks. Once the view is built it themes the status bar and toolbar, shows the
 * sending indicator, and asks the host KycFragmentListener to send the documents, passing itself
 * as the UploadProgressCallback. The callbacks fill the progress bar and swap between the sending
 * and error containers. They also forward the application id, or a fallback message, to
 * processComplete. The retry button starts the same send again.
 */
package dalmevel.lenddo.com.verifimelib.kyc.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import com.lenddo.mobile.core.LenddoCoreInfo;
import com.lenddo.mobile.core.LenddoCoreUtils;
import com.lenddo.mobile.core.Log;

import dalmevel.lenddo.com.verifimelib.R;
import dalmevel.lenddo.com.verifimelib.kyc.activities.KycFragmentListener;
import dalmevel.lenddo.com.verifimelib.kyc.callbacks.UploadProgressCallback;

/**
 * When the user main process is finished the kyc information gathered is
 * sent, and the progress of that upload is shown in this fragment
 */
public class ThankYouPageFragment extends Fragment implements UploadProgressCallback {

    /**
     * Argument key under which newInstance stores the service token.
     */
    private static final String ARG_SERVICETOKEN = "serviceToken";
    private static final String TAG = ThankYouPageFragment.class.getName();
    private KycFragmentListener mListener;
    private View sendingInProgressIndicator;
    private View errorContainer;
    private ProgressBar progressBar;
    private Button retryButton;

    public ThankYouPageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using a serviceToken
     *
     * @return A new instance of fragment ThankYouPageFragment.
     */
    public static ThankYouPageFragment newInstance(String serviceToken) {
        ThankYouPageFragment fragment = new ThankYouPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SERVICETOKEN, serviceToken);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // sets the status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.setStatusBarColor(ContextCompat.getColor(getActivity().getApplicationContext(), LenddoCoreInfo.getTheme().getColorPrimaryDark()));
        }

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_thank_you_page, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        toolbar.setTitle(R.string.document_upload);
        toolbar.setTitleTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), LenddoCoreInfo.getTheme().getColorPrimary()));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sendingInProgressIndicator = view.findViewById(R.id.sending_screen_container);

        sendingInProgressIndicator.setBackgroundColor(ContextCompat.getColor(getActivity(),
                LenddoCoreInfo.getTheme().getColorBackground()));

        errorContainer = view.findViewById(R.id.error_container);

        errorContainer.setBackgroundColor(ContextCompat.getColor(getActivity(), LenddoCoreInfo.getTheme().getColorBackground()));

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        retryButton = (Button) view.findViewById(R.id.retry_button);

        // Builds the retry button's pressed and normal background from the current theme.
        retryButton.setBackground(LenddoCoreUtils.makeButtonSelector(getActivity().getApplicationContext(), LenddoCoreInfo.getTheme()));

        // The sending screen is shown before the first send request so the progress bar is visible
        // from the start.
        sendingInProgressIndicator.setVisibility(View.VISIBLE);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendForm();
            }
        });

        // Upload begins as soon as the view exists; mListener is already set because onAttach runs
        // before onViewCreated.
        sendForm();
    }

    private void sendForm() {
        // Passing this fragment routes all upload progress, completion and error callbacks back
        // here.
        mListener.sendDocuments(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof KycFragmentListener) {
            mListener = (KycFragmentListener) context;
        } else {
            throw new ClassCastException(getActivity().toString()
                    + " must implement KycFragmentListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (KycFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement KycFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void showError() {
        Activity activity = getActivity();
        if (activity != null) {
            // Views are switched through runOnUiThread so this works whichever thread delivers
            // onError or onFailure; when the fragment is no longer attached only a log line is
            // written.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendingInProgressIndicator.setVisibility(View.GONE);
                    errorContainer.setVisibility(View.VISIBLE);
                }
            });
        }
        else {
            Log.e(TAG, "Unable to display error screen. Activity is null!");
        }

    }

    @Override
    public void beforeSend(int total) {
        // The total becomes the bar's maximum, so with total 5 a later setProgress(3) shows three
        // of five.
        progressBar.setMax(total);

        // Hides an error left from a previous failed attempt when retry starts a new send.
        errorContainer.setVisibility(View.GONE);
        sendingInProgressIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void sendComplete(String applicationId, String rawResponse) {
        // A null id still completes the process, but with a fixed message in place of the id, and
        // the raw response is logged for diagnosis.
        if (applicationId == null) {
            // After onDetach mListener is null and the result is not forwarded.
            if (mListener != null) {
                mListener.processComplete("Server did not return an Application Id. Please contact support.");
            }

            Log.e("sendComplete()", "received applicationId:null, response:" + rawResponse);
        }
        else if (mListener != null) {
            mListener.processComplete(applicationId);
        }
    }

    @Override
    public void onError(int statusCode, String rawResponse) {
        // Shows the error container, whose retry button calls sendForm again.
        showError();
        Log.e(TAG, "onError code:" + statusCode + " response:" + rawResponse);
    }

    @Override
    public void onFailure(Throwable throwable) {
        showError();
        // getMessage may be null, in which case the log line reads onFailure:null.
        Log.e(TAG, "onFailure:" + throwable.getMessage());
    }

    @Override
    public void setProgress(int progress) {
        // Values are measured against the maximum set in beforeSend.
        progressBar.setProgress(progress);
    }
}
