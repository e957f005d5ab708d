/*
 * Shows a selfie step with a tappable photo row and a continue button. Tapping the row starts
 * TakePhotoActivity in SELFIE mode for a result. When that returns RESULT_OK, the fragment
 * recolours the row as completed, registers the selfie file with the host through
 * addFileToCollection, and advances with nextPage. The continue button advances without requiring
 * a photo. The host activity must implement KycFragmentListener, and the memberId taken from the
 * arguments is forwarded to the capture as "application_id".
 */
package dalmevel.lenddo.com.verifimelib.kyc.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dalmevel.lenddo.com.verifimelib.R;
import dalmevel.lenddo.com.verifimelib.kyc.activities.KycFragmentListener;
import dalmevel.lenddo.com.verifimelib.kyc.activities.TakePhotoActivity;
import dalmevel.lenddo.com.verifimelib.sdk.utils.Utils;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CaptureSelfieFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CaptureSelfieFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_MEMBER_ID = "param1";

    /**
     * This request code links the launch in onClick to the check in onActivityResult, so results
     * from other requests are ignored.
     */
    private static final int TAKE_PROFILE_PHOTO = 5;

    /**
     * This stays null when the fragment has no arguments, and null is then forwarded as the
     * application id.
     */
    private String memberId;

    private KycFragmentListener mListener;

    private View takeProfilePhoto;
    private View continueButton;


    public CaptureSelfieFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param memberId Parameter 1.
     * @return A new instance of fragment CaptureSelfieFragment.
     */
    public static CaptureSelfieFragment newInstance(String memberId) {
        CaptureSelfieFragment fragment = new CaptureSelfieFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MEMBER_ID, memberId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            memberId = getArguments().getString(ARG_MEMBER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_capture_selfie, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        takeProfilePhoto = view.findViewById(R.id.take_profile_photo_container);
        continueButton = view.findViewById(R.id.continue_button);

        continueButton.setOnClickListener(this);
        takeProfilePhoto.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both conditions must hold. A cancelled capture (RESULT_CANCELED from
        // TakePhotoActivity.cancel) leaves the row and the collection unchanged and does not
        // advance.
        if (resultCode==Activity.RESULT_OK && requestCode == TAKE_PROFILE_PHOTO) {
            updateCompletedState(R.id.take_profile_photo_container);

            // Type SELFIE matches the mode sent to TakePhotoActivity, so the stored file is looked
            // up under the same type the capture used.
            mListener.addFileToCollection(TakePictureFragment.CaptureMode.SELFIE,
                    Utils.getImageTypeFilename(getActivity(), memberId, TakePictureFragment.CaptureMode.SELFIE));

            mListener.nextPage();
        }

    }

    /**
     * This needs the fragment's view to still exist and the container to hold an item_text child.
     * It changes only colours: the background becomes completed_background and the text becomes
     * black.
     */
    private void updateCompletedState(int containerId) {
        View container = getView().findViewById(containerId);
        container.setBackgroundColor(getResources().getColor(R.color.completed_background));

        TextView itemText = (TextView) container.findViewById(R.id.item_text);
        itemText.setTextColor(getResources().getColor(R.color.black));


    }



    /**
     * This overload and the Activity one below both assign the same listener. Which one runs
     * depends on the platform's fragment lifecycle.
     */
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
        // Drops the host reference so that the detached fragment does not keep the activity alive.
        mListener = null;
    }



    @Override
    public void onClick(View v) {
        // Clicks are matched by identity against the two views stored in onViewCreated, so only
        // those two views are handled.
        if (v==takeProfilePhoto) {
            // TakePhotoActivity reads its member id from "application_id" and needs the config.
            Intent intent = new Intent(getActivity(), TakePhotoActivity.class);
            intent.putExtra("application_id", memberId);
            // getDocumentConfig must return non-null here, since getBundle is called on the result
            // directly.
            intent.putExtra("documentConfig", mListener.getDocumentConfig().getBundle());
            // SELFIE mode also makes TakePhotoActivity lock the screen to portrait.
            intent.putExtra("mode", TakePictureFragment.CaptureMode.SELFIE);
            startActivityForResult(intent, TAKE_PROFILE_PHOTO);
        } else if (v==continueButton) {
            mListener.nextPage();
        }
    }
}
