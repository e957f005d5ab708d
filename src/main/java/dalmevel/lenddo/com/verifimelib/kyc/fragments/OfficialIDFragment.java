/*
 * Provides a document-selection step for the shared DocumentFragment base. All of its settings
 * come from an options bundle nested in the arguments: weight bounds, category, header, subtitle,
 * button text, document type list, dialog descriptions and subtitle colour. onViewCreated styles
 * the toolbar, background, Done button and subtitle from those settings, and then calls the base's
 * populateItems. The overrides supply the parsed list and descriptions, fetch the application id
 * and document config from the host listener, and enable Done only in the complete state. Done
 * advances with nextPage, and the host activity must implement KycFragmentListener.
 */
package dalmevel.lenddo.com.verifimelib.kyc.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenddo.mobile.core.LenddoCoreInfo;
import com.lenddo.mobile.core.LenddoCoreUtils;
import com.lenddo.mobile.core.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dalmevel.lenddo.com.verifimelib.R;
import dalmevel.lenddo.com.verifimelib.kyc.activities.DocumentFragment;
import dalmevel.lenddo.com.verifimelib.kyc.activities.KycFragmentListener;
import dalmevel.lenddo.com.verifimelib.models.DialogDescription;
import dalmevel.lenddo.com.verifimelib.models.DocumentConfig;
import dalmevel.lenddo.com.verifimelib.models.DocumentTypeDefinition;

public class OfficialIDFragment extends DocumentFragment implements View.OnClickListener {

    public static final int REQUEST_DOCUMENT_PHOTO = 1;

    private static final String ARG_OPTIONS = "arg_options";

    private static final String TAG = OfficialIDFragment.class.getName();

    private KycFragmentListener mListener;

    private ArrayList<DocumentTypeDefinition> documentsList = new ArrayList<>();
    private HashMap<String, DialogDescription> dialogDescriptionMap;
    private String headerTextBody;
    private String subtitleText;
    private String buttonText;
    /**
     * The default is -1, and onViewCreated applies the colour only when it is greater than 0. Both
     * -1 and the 0 that getInt returns for a missing key keep the layout's own colour.
     */
    private int subtitleText_textcolor = -1;
    private Bundle options;

    private View doneButton;
    private TextView tv_subtitle_officialid;

    public OfficialIDFragment() {
    }

    /**
     * Only the options bundle is stored, nested under ARG_OPTIONS. The service token is not kept.
     */
    public static Fragment newInstance(String serviceToken, Bundle options) {
        OfficialIDFragment fragment = new OfficialIDFragment();
        Bundle args = new Bundle();
        args.putBundle(ARG_OPTIONS, options);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            options = getArguments().getBundle(ARG_OPTIONS);

            // The bundle holds Parcelable DocumentTypeDefinition items and a Serializable map, and
            // it needs the app's class loader to unmarshal them.
            options.setClassLoader(getClass().getClassLoader());

            // minimumWeight, maximumWeight and category are inherited fields. A missing key gives
            // 0.0 for the doubles and null for the string.
            minimumWeight = options.getDouble("minimum_weight");
            maximumWeight = options.getDouble("maximum_weight");
            category = options.getString("category");
            headerTextBody = options.getString("header_body");
            subtitleText = options.getString("subtitle");
            buttonText = options.getString("button_text");
            // This replaces the empty default list with the list from the bundle.
            documentsList = options.getParcelableArrayList("documentTypeDefinition");
            dialogDescriptionMap =  (HashMap<String, DialogDescription>) options.getSerializable("dialogDescriptionMap");
            subtitleText_textcolor = options.getInt("subtitle_textcolor");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_official_id, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This inherited container is assigned before populateItems runs at the end of this
        // method.
        idTypesContainer = (ViewGroup) view.findViewById(R.id.id_types_container);

        // The toolbar is titled and coloured only when header text exists; otherwise it keeps the
        // layout's defaults.
        if (!TextUtils.isEmpty(headerTextBody)) {
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
            toolbar.setTitle(headerTextBody);
            toolbar.setTitleTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), LenddoCoreInfo.getTheme().getColorPrimary()));
            toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        }

        LinearLayout layout_official_id = (LinearLayout) view.findViewById(R.id.layout_official_id);

        layout_official_id.setBackgroundColor(ContextCompat.getColor(getActivity(), LenddoCoreInfo.getTheme().getColorBackground()));



        doneButton = view.findViewById(R.id.button_done);
        doneButton.setBackground(LenddoCoreUtils.makeButtonSelector(getActivity().getApplicationContext(), LenddoCoreInfo.getTheme()));
        doneButton.setOnClickListener(this);

        // doneButton is held as a plain View, so the text is set only when it really is a Button.
        if (!TextUtils.isEmpty(buttonText) && doneButton instanceof Button) {
            ((Button)doneButton).setText(buttonText);
        }


        // The subtitle view is looked up and made visible only when subtitle text exists.
        if (subtitleText != null && !TextUtils.isEmpty(subtitleText)){
            tv_subtitle_officialid = (TextView) view.findViewById(R.id.tv_subtitle_officialid);
            tv_subtitle_officialid.setVisibility(View.VISIBLE);
            tv_subtitle_officialid.setText(subtitleText);

            // The value is used as a colour resource id. Resource ids are positive, so this check
            // filters out the -1 default and a missing key.
            if (subtitleText_textcolor > 0) {

                tv_subtitle_officialid.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), subtitleText_textcolor));
            }
        }

        // This runs last, after the container and doneButton exist, because onDocumentsComplete
        // and onDocumentsIncomplete below use doneButton.
        populateItems();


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

    @Override
    public void onClick(View v) {
        if (v == doneButton) {
            mListener.nextPage();
        }
    }


    @Override
    protected List<DocumentTypeDefinition> getAvailableIDs() {
        return documentsList;
    }

    @Override
    protected HashMap<String, DialogDescription> getDialogDescriptions() {
        return dialogDescriptionMap;
    }

    @Override
    protected String getApplicationId() {
        // The application id comes from the host listener, not from the options bundle.
        return mListener.getApplicationId();
    }

    @Override
    protected DocumentConfig getDocumentConfig(){
        return mListener.getDocumentConfig();
    }

    @Override
    protected void onDocumentsComplete() {
        Log.d(TAG, "onDocumentsComplete()");
        // Done is clickable only while the documents are complete; onDocumentsIncomplete turns it
        // off again.
        doneButton.setEnabled(true);
    }

    @Override
    protected void onDocumentsIncomplete() {
        Log.d(TAG, "onDocumentsIncomplete()");
        doneButton.setEnabled(false);
    }

    /**
     * Hides the view passed in, so that no further items can be added from it.
     */
    @Override
    protected void onMaxDocumensReached(View view) {
        view.setVisibility(View.GONE);
    }
}
