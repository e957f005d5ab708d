/*
 * Provides the final review step: a grid of the documents already stored through Utils, with a
 * submit button that advances through the host's nextPage. Although it extends DocumentFragment,
 * it builds its list from storage rather than from arguments. getAvailableIDs reads every stored
 * filename, resolves each one with Utils.getDocument, and keeps the results that are not null. It
 * supplies no dialog descriptions and no document config, reads the application id from
 * LenddoCoreInfo, and ignores completion. The host activity must implement KycFragmentListener.
 */
package dalmevel.lenddo.com.verifimelib.kyc.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.lenddo.mobile.core.LenddoCoreInfo;
import com.lenddo.mobile.core.LenddoCoreUtils;
import com.lenddo.mobile.core.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import dalmevel.lenddo.com.verifimelib.R;
import dalmevel.lenddo.com.verifimelib.adapters.DocumentsListAdapter;
import dalmevel.lenddo.com.verifimelib.kyc.activities.DocumentFragment;
import dalmevel.lenddo.com.verifimelib.kyc.activities.KycFragmentListener;
import dalmevel.lenddo.com.verifimelib.models.DialogDescription;
import dalmevel.lenddo.com.verifimelib.models.DocumentConfig;
import dalmevel.lenddo.com.verifimelib.models.DocumentTypeDefinition;
import dalmevel.lenddo.com.verifimelib.sdk.utils.Utils;

public class ReviewDocumentsFragment extends DocumentFragment implements View.OnClickListener {
    private static final String TAG = ReviewDocumentsFragment.class.getName();
    private String partnerName;

    private KycFragmentListener mListener;

    private GridView documentsContainer;
    private Button submitButton;

    public ReviewDocumentsFragment() {

    }

    /**
     * The options bundle itself becomes the arguments, unlike in OfficialIDFragment, which nests
     * it. The service token is not stored.
     */
    public static ReviewDocumentsFragment newInstance(String serviceToken, Bundle options) {
        ReviewDocumentsFragment fragment = new ReviewDocumentsFragment();
        fragment.setArguments(options);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            partnerName=getArguments().getString("partner_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {



        return inflater.inflate(R.layout.activity_review_documents, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.review_and_submit));
        toolbar.setTitleTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), LenddoCoreInfo.getTheme().getColorPrimary()));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        CoordinatorLayout coord_review_documents = (CoordinatorLayout) view.findViewById(R.id.coord_review_documents);
        coord_review_documents.setBackgroundColor(ContextCompat.getColor(getActivity(), LenddoCoreInfo.getTheme().getColorBackground()));


        // This list is used only for the count that is logged. The adapter below gets a second
        // list, built fresh by another call to getAvailableIDs.
        List<DocumentTypeDefinition> definitions = getAvailableIDs();

        // size() cannot fail on null here, because getAvailableIDs always returns a new list.
        Log.d(TAG, "available IDs = " + definitions.size());

        documentsContainer = (GridView) view.findViewById(R.id.review_documents_container);
        documentsContainer.setAdapter(new DocumentsListAdapter(getActivity(), getAvailableIDs()));

        submitButton = (Button) view.findViewById(R.id.submit);
        submitButton.setBackground(LenddoCoreUtils.makeButtonSelector(getActivity().getApplicationContext(), LenddoCoreInfo.getTheme()));
        submitButton.setOnClickListener(this);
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

    /**
     * The list order follows the iteration order of the Set. For example, with three stored
     * filenames of which one resolves to null, the list holds two definitions.
     */
    @Override
    protected List<DocumentTypeDefinition> getAvailableIDs() {
        ArrayList<DocumentTypeDefinition> documents = new ArrayList<>();

        Set<String> filenames = Utils.getDocuments(getActivity());

        for(String filename :filenames) {
            Pair<String, DocumentTypeDefinition> document = Utils.getDocument(getActivity(), filename);

            if (document!=null) {
                documents.add(document.second);
            }
        }

        return documents;
    }

    @Override
    protected HashMap<String, DialogDescription> getDialogDescriptions() {
        // No dialog description
        return null;
    }

    @Override
    protected String getApplicationId() {
        // The id is read from the LenddoCoreInfo store under "application_id", not from the host
        // listener.
        return LenddoCoreInfo.getCoreInfo(getActivity().getApplicationContext(), "application_id");
    }

    @Override
    protected DocumentConfig getDocumentConfig() {
        return null;
    }

    /**
     * The enabled state of submitButton is not tied to completeness in this fragment.
     */
    @Override
    protected void onDocumentsComplete() {
        // ignore
    }

    @Override
    public void onClick(View v) {
        if (v==submitButton) {
            // Submit only calls nextPage, so no upload starts from within this fragment.
            mListener.nextPage();
        }
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
