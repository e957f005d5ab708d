/*
 * Lets the user draw a signature on a SignatureView, replays a previously saved one when a path is
 * given, and saves the result. newInstance stores memberId and path as arguments, and onCreate
 * reads them back. onViewCreated then wires the view and buttons. Done writes the drawing as JSON
 * and then as PNG, and hands the PNG's canonical path to the host's KycFragmentListener.close.
 * Cancel calls the listener's cancel. The listener is set in onAttach and cleared in onDetach.
 * Output file names come from memberId plus the name given through setName.
 */
package dalmevel.lenddo.com.verifimelib.kyc.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lenddo.mobile.core.LenddoCoreInfo;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import dalmevel.lenddo.com.verifimelib.R;
import dalmevel.lenddo.com.verifimelib.kyc.activities.KycFragmentListener;
import dalmevel.lenddo.com.verifimelib.kyc.signature.OnSignStartedListener;
import dalmevel.lenddo.com.verifimelib.kyc.signature.SignatureView;
import dalmevel.lenddo.com.verifimelib.sdk.utils.Utils;

/**
 * Allow the user to draw the signature
 */
public class SignatureCaptureFragment extends Fragment implements OnSignStartedListener {

    private static final String ARG_MEMBER_ID = "memberId";
    private static final String ARG_PATH = "path";
    private static final String TAG = SignatureCaptureFragment.class.getName();
    private String mParam1;
    private String mParam2;
    /**
     * Host callback, assigned only in onAttach and nulled in onDetach, so button handlers rely on
     * the fragment being attached.
     */
    private KycFragmentListener mListener;

    private SignatureView signatureView;
    private String memberId;
    /**
     * File name part passed with memberId to every output file helper; set it through setName
     * before Done is pressed.
     */
    private String name;
    /**
     * Path of a saved signature PNG; its sibling with the .json extension is what gets replayed.
     */
    private String path;
    private View buttonDone;
    private View buttonCancel;
    private View buttonClear;
    private JSONObject signature;

    /**
     * Sets the name for the file name
     *
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    public SignatureCaptureFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param memberId Memberid
     * @param type Unused.
     * @param path Path of a previously saved signature image, or null.
     * @return A new instance of fragment SignatureCaptureFragment.
     */
    public static SignatureCaptureFragment newInstance(String memberId, String type, String path) {
        SignatureCaptureFragment fragment = new SignatureCaptureFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MEMBER_ID, memberId);
        args.putString(ARG_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Create a File for saving the signature as JSON file
     * */
    private File getOutputMediaFile() {
        // Resolved against the host activity, so this and the two helpers below need the fragment
        // to be attached.
        return Utils.getJsonTypeFilename(getActivity(), memberId, name);
    }

    /**
     * Create a File for saving the signature as JPG
     * */
    private File getOutputMediaFileJpg() {
        return Utils.getImageTypeFilename(getActivity(), memberId, name);
    }

    /**
     * Create a File for saving the signature as PNG
     * */
    private File getOutputMediaFilePng() {
        return Utils.getImageTypeFilenamePng(getActivity(), memberId, name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments memberId and path stay null, and a null path means no replay in
        // onViewCreated.
        if (getArguments() != null) {
            memberId = getArguments().getString(ARG_MEMBER_ID);
            path = getArguments().getString(ARG_PATH);
        }
    }

    private void renderSignature() {
        // The background step does no work; loading and animating happen in onPostExecute, which
        // AsyncTask runs on the UI thread, where touching signatureView is allowed.
        AsyncTask loadSignature = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                return null;
            }
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                // Maps the PNG path to its JSON stroke data, for example /x/sig.png becomes
                // /x/sig.json; StringUtils.replace swaps every occurrence, not only the extension.
                final File file = new File(StringUtils.replace(path, ".png", ".json"));

                try {
                    // A missing or malformed file is only printed; animateSignature below still
                    // runs afterwards.
                    signatureView.setSignature(file);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                signatureView.animateSignature();
            }
        };
        loadSignature.execute(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_signature_capture, container, false);
        RelativeLayout layout_signature_buttons = (RelativeLayout) view.findViewById(R.id.layout_signature_buttons);

        // Tints the button bar with the theme's primary colour from LenddoCoreInfo.
        layout_signature_buttons.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), LenddoCoreInfo.getTheme().getColorPrimary()));

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        signatureView = (SignatureView) view.findViewById(R.id.signature);
        // Registers this fragment so drawing and clearing toggle the Done button through onStarted
        // and onClear.
        signatureView.setOnStartSignListener(this);

        // Replay happens only when newInstance received a non-null path.
        if (path != null) {
            renderSignature();
        }

        buttonDone = view.findViewById(R.id.button_done);
        buttonCancel = view.findViewById(R.id.button_cancel);
        buttonClear = view.findViewById(R.id.button_clear);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.cancel();
            }
        });

        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signatureView.clear();
            }
        });

        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing Done with nothing drawn does nothing.
                if (signatureView.hasSigned()) {
                    AsyncTask saveSignatureTask = new AsyncTask() {
                        File mediaFile;
                        @Override
                        protected Object doInBackground(Object[] objects) {
                            // The JSON target is resolved here from memberId and name; the PNG
                            // target is resolved again on the UI thread below.
                            mediaFile = getOutputMediaFile();

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            super.onPostExecute(o);
                            try {
                                // JSON is written first, then the PNG, and only then is close
                                // called; an IOException from any of these steps is printed and
                                // close is skipped, so the screen stays open.
                                signatureView.saveSignatureAsJSON(mediaFile);
                                signatureView.saveSignatureAsBitmap(getOutputMediaFilePng());
                                mListener.close(getOutputMediaFilePng().getCanonicalPath());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    saveSignatureTask.execute(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both attach overrides cast the host to KycFragmentListener and throw ClassCastException
        // otherwise, so this fragment works only inside a host implementing that interface.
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
        // Dropped so a detached fragment does not hold the host.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        public void onSave(File mediaFile);

    }

    @Override
    public void onStarted() {
        // Done becomes usable once the SignatureView reports that drawing has started.
        buttonDone.setEnabled(true);
    }

    @Override
    public void onClear() {
        // Clearing the pad disables Done again until a new stroke begins.
        buttonDone.setEnabled(false);
    }
}
