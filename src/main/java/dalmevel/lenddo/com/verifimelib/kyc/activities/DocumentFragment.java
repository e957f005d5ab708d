/*
 * Shows one row per document type that a subclass supplies, lets the user capture or delete an
 * image for each, and reports whether the set is complete. populateItems loads the definitions off
 * the UI thread, inflates a row for each, and keys the rows by definition name in
 * documentContainerMap. Tapping a row starts a capture screen with REQUEST_DOCUMENT_PHOTO, and
 * onActivityResult finds the row again from the returned "type" extra. checkCompletion is the one
 * place that repaints every row and chooses between onDocumentsComplete and onDocumentsIncomplete.
 * It runs after loading, after each capture result and after each delete.
 */
package dalmevel.lenddo.com.verifimelib.kyc.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenddo.mobile.core.LenddoCoreInfo;
import com.lenddo.mobile.core.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dalmevel.lenddo.com.verifimelib.R;
import dalmevel.lenddo.com.verifimelib.kyc.fragments.TakePictureFragment;
import dalmevel.lenddo.com.verifimelib.models.DialogDescription;
import dalmevel.lenddo.com.verifimelib.models.DocumentConfig;
import dalmevel.lenddo.com.verifimelib.models.DocumentTypeDefinition;
import dalmevel.lenddo.com.verifimelib.sdk.utils.Utils;

public abstract class DocumentFragment extends Fragment {

    private static final String TAG = DocumentFragment.class.getName();
    /**
     * One request code serves selfie, photo and signature capture alike; the row a result belongs
     * to is found from the "type" extra, not from the code.
     */
    private static final int REQUEST_DOCUMENT_PHOTO = 5;
    protected ViewGroup idTypesContainer;
    /**
     * Nothing here assigns category or the two weights, so they keep their defaults (null and 0.0)
     * unless a subclass sets them; category is passed to Utils.getWeightOfDocumentsWithCategory in
     * checkCompletion.
     */
    protected String category;
    /**
     * Lower bound on the accumulated weight for completion; at its default 0.0 the weight test in
     * checkCompletion passes for any non-negative weight.
     */
    protected double minimumWeight;
    /**
     * Upper bound that disables empty rows once reached; zero or a negative value means no limit,
     * because checkCompletion tests maximumWeight > 0 first.
     */
    protected double maximumWeight;
    /**
     * Returns the live map itself, so callers that change it change what checkCompletion repaints.
     */
    protected HashMap<String, Pair<DocumentTypeDefinition, View>> getDocumentContainerMap() {
        return documentContainerMap;
    }
    /**
     * Keyed by DocumentTypeDefinition name, and each value pairs the definition with its inflated
     * row. The key must match the "type" extra a capture screen returns, and the same name is the
     * key passed to Utils for stored images.
     */
    HashMap<String, Pair<DocumentTypeDefinition, View>> documentContainerMap = new HashMap<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes are ignored here; for this code checkCompletion runs
        // even on cancel, so rows are repainted either way.
        if(requestCode == REQUEST_DOCUMENT_PHOTO) {
            if(resultCode == Activity.RESULT_OK){
                // data is only read on RESULT_OK; the capture screen returns the document name
                // under "type" and the saved image path under "path".
                String documentType = data.getStringExtra("type");
                // A type that no row owns is ignored rather than recorded.
                if(documentContainerMap.containsKey(documentType)){
                    String savePath = data.getStringExtra("path");
                    Pair<DocumentTypeDefinition, View> docMap = documentContainerMap.get(documentType);
                    // The row is painted complete at once; checkCompletion below then repaints
                    // every row from Utils.hasDocumentImage, so it stays complete only if that
                    // call reports the image just recorded.
                    markComplete(docMap.second);
                    Utils.recordDocumentImage(getActivity(), docMap.first, savePath);
                }
            }
            checkCompletion();
        }
    }

    protected void populateItems(){
        // The task holds the fragment through its inner classes until it finishes, which is why
        // onPostExecute checks isAdded before touching views.
        AsyncTask<Void, Void, List<DocumentTypeDefinition>> loadIdTypesTask = new AsyncTask<Void, Void, List<DocumentTypeDefinition>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread before loading, so rows from an earlier call are removed;
                // documentContainerMap is not cleared, and entries whose names come back are
                // overwritten below.
                idTypesContainer.removeAllViews();
            }

            @Override
            protected List<DocumentTypeDefinition> doInBackground(Void... params) {
                // getAvailableIDs therefore runs on a worker thread and must not touch views.
                return getDocumentsConfiguration();
            }

            @Override
            protected void onPostExecute(List<DocumentTypeDefinition> documentTypes) {
                // If the fragment was detached while loading, getActivity would return null, so
                // the result is dropped.
                if(!isAdded()) return;
                // A null list would throw here, so getAvailableIDs must return a list, possibly
                // empty; an empty list adds no rows, and checkCompletion then decides on weight
                // alone.
                for (final DocumentTypeDefinition documentType : documentTypes) {
                    //add document types to container
                    View documentLayout = getActivity().getLayoutInflater().inflate(R.layout.document_type, idTypesContainer, false);
                    TextView label = (TextView) documentLayout.findViewById(R.id.label);
                    View btn_delete = documentLayout.findViewById(R.id.btn_delete);
                    label.setText(documentType.getLabel());
                    idTypesContainer.addView(documentLayout);
                    // Two definitions with the same name both get rows, but the later one replaces
                    // the earlier in the map, so the earlier row is no longer repainted or matched
                    // to results.
                    documentContainerMap.put(documentType.getName(), new Pair(documentType, documentLayout));

                    // Only the types "selfie", "others" and "signature" make a row tappable; a row
                    // of any other type still gets its delete button but starts no capture.
                    if(documentType.getType().equals("selfie")){
                        documentLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //trigger the take a picture activity
                                takeSelfie(documentType.getLabel(), documentType.getName(), REQUEST_DOCUMENT_PHOTO);
                            }
                        });
                    }

                    if(documentType.getType().equals("others")){
                        documentLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //trigger the take a picture activity
                                takePhoto(documentType.getLabel(), documentType.getName(), REQUEST_DOCUMENT_PHOTO);
                            }
                        });
                    }

                    else if(documentType.getType().equals("signature")){
                        documentLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //trigger the signature capture activity
                                takeSignature(documentType.getLabel(), documentType.getName(), REQUEST_DOCUMENT_PHOTO);
                            }
                        });
                    }

                    // Deleting asks for confirmation first; only the positive button changes
                    // anything.
                    btn_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(R.string.confirm_delete);
                            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    //remove the document path
                                    Utils.removeDocument(getActivity(), documentType.getName());
                                    // Repaints after removal so the row returns to its empty look
                                    // and completion is checked again.
                                    checkCompletion();
                                }
                            });

                            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    //nothing to do
                                }
                            });

                            AlertDialog dialog = builder.create();

                            dialog.show();
                        }
                    });
                }
                // Runs once after all rows exist, giving every row its first paint and the first
                // completion callback.
                checkCompletion();
            }
        };

        // Uses the shared thread pool rather than the default serial executor, so loading is not
        // queued behind other AsyncTasks.
        loadIdTypesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @NonNull
    private List<DocumentTypeDefinition> getDocumentsConfiguration() {
       return getAvailableIDs();
    }


    /**
     * Called on the background thread in populateItems; each returned definition becomes one row.
     */
    protected abstract List<DocumentTypeDefinition> getAvailableIDs();

    /**
     * May return null, in which case each capture method passes a null dialog description; keys
     * are looked up with the document label, not its name.
     */
    protected abstract HashMap<String, DialogDescription> getDialogDescriptions();

    /**
     * Mode SIGNATURE marks signature capture; the dialog description is looked up by label, not by
     * name, and a stored path is passed so the capture screen can show the earlier image.
     */
    private void takeSignature(String label, String name, int requestCode) {
        Intent intent = new Intent(getActivity(), SignatureCaptureActivity.class);
        intent.putExtra("application_id", getApplicationId());
        intent.putExtra("documentConfig", getDocumentConfig().getBundle());
        intent.putExtra("mode", TakePictureFragment.CaptureMode.SIGNATURE);
        intent.putExtra("label", label);
        intent.putExtra("name", name);

        HashMap<String, DialogDescription> hashMap = getDialogDescriptions();
        DialogDescription dialogDescription = null;
        if(hashMap != null)
            dialogDescription = hashMap.get(label);

        intent.putExtra("dialogDescription", dialogDescription);
        Pair<String, DocumentTypeDefinition> existingDocument = Utils.getDocument(getActivity(), name);
        if(existingDocument != null){
            intent.putExtra("path", existingDocument.first);
        }
        // The result arrives in onActivityResult under the same request code;
        // SignatureCaptureActivity.close sends the name back as "type".
        startActivityForResult(intent, requestCode);
    }

    /**
     * Sent as the "application_id" extra to every capture screen.
     */
    protected abstract String getApplicationId();

    /**
     * Must not return null: every capture method calls getBundle on it directly.
     */
    protected abstract DocumentConfig getDocumentConfig();

    /**
     * Same extras as takePhoto, but mode SELFIE selects selfie capture.
     */
    private void takeSelfie(String label, String name, int requestCode) {
        Intent intent = new Intent(getActivity(), TakePhotoActivity.class);
        intent.putExtra("application_id", getApplicationId());
        intent.putExtra("documentConfig", getDocumentConfig().getBundle());
        intent.putExtra("mode", TakePictureFragment.CaptureMode.SELFIE);
        intent.putExtra("label", label);
        intent.putExtra("name", name);

        HashMap<String, DialogDescription> hashMap = getDialogDescriptions();
        DialogDescription dialogDescription = null;
        if(hashMap != null)
            dialogDescription = hashMap.get(label);

        intent.putExtra("dialogDescription", dialogDescription);
        Pair<String, DocumentTypeDefinition> existingDocument = Utils.getDocument(getActivity(), name);
        if(existingDocument != null){
            intent.putExtra("path", existingDocument.first);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Mode OTHERS selects a general document photo.
     */
    private void takePhoto(String label, String name, int requestCode) {
        // Selfie and general photo both open TakePhotoActivity; only the mode extra tells them
        // apart.
        Intent intent = new Intent(getActivity(), TakePhotoActivity.class);
        intent.putExtra("application_id", getApplicationId());
        intent.putExtra("documentConfig", getDocumentConfig().getBundle());
        intent.putExtra("mode", TakePictureFragment.CaptureMode.OTHERS);
        intent.putExtra("label", label);
        intent.putExtra("name", name);

        HashMap<String, DialogDescription> hashMap = getDialogDescriptions();
        DialogDescription dialogDescription = null;
        // The lookup key is the label, so two types sharing a label share one dialog description.
        if(hashMap != null)
            dialogDescription = hashMap.get(label);

        intent.putExtra("dialogDescription", dialogDescription);
        // Pair.first holds the stored path; if no image is stored under this name, the "path"
        // extra is simply absent.
        Pair<String, DocumentTypeDefinition> existingDocument = Utils.getDocument(getActivity(), name);
        if(existingDocument != null){
            intent.putExtra("path", existingDocument.first);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Recomputes state from storage rather than from earlier paints: the weight comes from Utils
     * for category, and for each row Utils reports whether an image is held under its name.
     */
    protected void checkCompletion() {
        boolean complete = true;
        boolean limitreached = false;
        double accumulated_weight = Utils.getWeightOfDocumentsWithCategory(getActivity(), category);
        // Example: with maximumWeight 2.0 and a stored weight of 2.0 the limit is reached; with
        // maximumWeight 0.0 it never is.
        if(maximumWeight > 0 && accumulated_weight>= maximumWeight){
            Log.d(TAG, "limit reached " + maximumWeight + " == " + accumulated_weight);
            limitreached = true;
        }

        for(Map.Entry<String, Pair<DocumentTypeDefinition, View>> entry : documentContainerMap.entrySet()){
            Pair<DocumentTypeDefinition, View> p = entry.getValue();
            DocumentTypeDefinition documentType = p.first;
            View viewGroup = p.second;
            // Every row is made visible on each pass, whatever a hook set before.
            viewGroup.setVisibility(View.VISIBLE);
            // An existing image wins over the limit, so filled rows stay complete and deletable
            // once the limit is reached.
            if (Utils.hasDocumentImage(getActivity(), entry.getKey())) {
                markComplete(viewGroup);
            } else if(limitreached){
                markDisabled(viewGroup);
            } else {
                if (documentType.isRequired()) {
                    markRequired(viewGroup);
                    // Any empty required row blocks completion while the limit is not reached.
                    complete = false;
                } else {
                    markIncomplete(viewGroup);
                }
            }
        }
        // Completion needs both enough weight and no empty required row; with minimum 1.0 and
        // weight 1.0 and all required rows filled it completes.
        if(accumulated_weight >= minimumWeight && complete){
            onDocumentsComplete();
        } else {
            onDocumentsIncomplete();
        }
    }

    /**
     * Does no painting itself; the row keeps its last look, a red background included, unless
     * onMaxDocumensReached changes it.
     */
    private void markDisabled(View view) {
        onMaxDocumensReached(view);
    }

    /**
     * Hook for subclasses, called once for each empty row on every pass while the limit is
     * reached; empty by default.
     */
    protected void onMaxDocumensReached(View view) {

    }

    /**
     * Hook for subclasses, called on every pass that does not call onDocumentsComplete, so it may
     * fire many times in a row.
     */
    protected void onDocumentsIncomplete() {

    }

    private void markRequired(View viewContainer) {
        // Reuses markIncomplete for the plus icon and the hidden delete button, then adds the red
        // background.
        markIncomplete(viewContainer);
        viewContainer.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.red));
    }

    /**
     * Called on every passing checkCompletion, not only the first, so implementations may run
     * repeatedly.
     */
    protected abstract void onDocumentsComplete();

    /**
     * Shows the delete button and a check tinted with the theme accent colour, on the row's own
     * white background in place of markRequired's red.
     */
    protected void markComplete(View viewContainer) {
        viewContainer.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        View btn_delete = viewContainer.findViewById(R.id.btn_delete);
        btn_delete.setVisibility(View.VISIBLE);
        ImageView pendingIndicator = (ImageView) viewContainer.findViewById(R.id.pending_indicator);

        Drawable mDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_check);
        // getColorAccent gives a colour resource id, which ContextCompat.getColor resolves before
        // it is used as the tint.
        int accent = LenddoCoreInfo.getTheme().getColorAccent();
        // MULTIPLY keeps the check's shape and scales its colours by the accent.
        mDrawable.setColorFilter(ContextCompat.getColor(getActivity(), accent), PorterDuff.Mode.MULTIPLY);

        pendingIndicator.setImageDrawable(mDrawable);
    }

    /**
     * Hides the delete button and shows the plus icon but leaves the background as it was;
     * markComplete is what resets it to white.
     */
    protected void markIncomplete(View viewContainer) {
        View btn_delete = viewContainer.findViewById(R.id.btn_delete);
        btn_delete.setVisibility(View.GONE);
        ImageView pendingIndicator = (ImageView) viewContainer.findViewById(R.id.pending_indicator);
        pendingIndicator.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_plus));
    }
}
