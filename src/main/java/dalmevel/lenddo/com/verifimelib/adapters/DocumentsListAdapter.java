/*
 * ListAdapter that shows one card per document type definition, in the order given to the
 * constructor. Each card shows the definition's label and a thumbnail of the file that
 * Utils.getDocument has stored for that name. Tapping a card opens ViewDocumentActivity with the
 * label, name, type and current file path. Rows are keyed by document name through a name list and
 * a name-to-definition map. If two definitions share a name, both rows appear, but the map holds
 * only the later definition, so both rows show its label.
 */
package dalmevel.lenddo.com.verifimelib.adapters;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lenddo.mobile.core.Log;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dalmevel.lenddo.com.verifimelib.R;
import dalmevel.lenddo.com.verifimelib.kyc.fragments.TakePictureFragment;
import dalmevel.lenddo.com.verifimelib.kyc.activities.SignatureCaptureActivity;
import dalmevel.lenddo.com.verifimelib.kyc.activities.TakePhotoActivity;
import dalmevel.lenddo.com.verifimelib.kyc.activities.ViewDocumentActivity;
import dalmevel.lenddo.com.verifimelib.models.DocumentTypeDefinition;
import dalmevel.lenddo.com.verifimelib.sdk.utils.Utils;

public class DocumentsListAdapter  implements ListAdapter {
    private final static String TAG = DocumentsListAdapter.class.getName();
    public final static int REQUEST_DOCUMENT_PHOTO = 1;

    private static class ViewHolder {
        public TextView documentLabel;
        public ImageView documentImage;
    }

    private final Activity context;
    /**
     * Row order and count; duplicate names are kept here.
     */
    private final List<String> documentsArrayList = new ArrayList<>();
    /**
     * Built from the same names as the list, so each row's name has an entry; a later duplicate
     * overwrites an earlier one.
     */
    HashMap<String, DocumentTypeDefinition> documentTypeHashMap = new HashMap<>();

    public DocumentsListAdapter(Activity context, List<DocumentTypeDefinition> documentTypeDefinition) {

        this.context = context;

        for(DocumentTypeDefinition documentType : documentTypeDefinition){
            documentTypeHashMap.put(documentType.getName(), documentType);
            documentsArrayList.add(documentType.getName());
        }
    }

    /**
     * Items are reported as disabled, so taps are handled by the OnClickListener that getView
     * attaches to each card, not by the list's item click handling.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int i) {
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
    }

    @Override
    public int getCount() {
        return documentsArrayList.size();
    }

    /**
     * Returns the stored (path, definition) pair rather than the name, and reads storage on each
     * call, so it reflects documents added or removed since the last bind.
     */
    @Override
    public Object getItem(int position) {
        String key = documentsArrayList.get(position);
        return Utils.getDocument(context, key);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        Log.d(TAG, "document = " + documentsArrayList.get(i));
        ViewHolder holder;

        // A new card is inflated only when there is no recycled view; a recycled view reuses the
        // ViewHolder in its tag and avoids repeated findViewById calls.
        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.document_card, viewGroup, false);

            holder = new ViewHolder();
            holder.documentImage = (ImageView) view.findViewById(R.id.document_image);
            holder.documentLabel = (TextView) view.findViewById(R.id.document_label);

            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        final DocumentTypeDefinition doc = documentTypeHashMap.get(documentsArrayList.get(i));
        if(doc != null)holder.documentLabel.setText(doc.getLabel());


        // getItem is null when nothing is stored for this name; Picasso then loads nothing and
        // clears the image.
        @SuppressWarnings("unchecked")
        Pair<String, DocumentTypeDefinition> document = (Pair<String, DocumentTypeDefinition>) getItem(i);
        Picasso.with(context).load(document != null ? "file://" + document.first : null).memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.documentImage);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent detailsIntent = new Intent(context, ViewDocumentActivity.class);
                // doc is captured from this bind; the click sends its label, name and type.
                detailsIntent.putExtra("label", doc.getLabel());
                detailsIntent.putExtra("name", doc.getName());
                detailsIntent.putExtra("type", doc.getType());

                // Looked up again on click so the current path is sent, in case the document was
                // replaced or removed after the view was bound.
                Pair<String, DocumentTypeDefinition> document = Utils.getDocument(context, doc.getName());
                if(document != null){
                    detailsIntent.putExtra("path", document.first);
                }
                context.startActivity(detailsIntent);
            }
        });
        return view;
    }

    @Override
    public int getItemViewType(int i) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Depends only on the definitions given to the constructor, not on whether any documents are
     * stored.
     */
    @Override
    public boolean isEmpty() {
        return documentsArrayList.isEmpty();
    }


    private void takeSignature(Activity context, String label, String documentName, int requestCode){
        Intent signatureIntent = new Intent(context, SignatureCaptureActivity.class);
        signatureIntent.putExtra("memberId", Utils.getUserCredentials(context).getId());
        signatureIntent.putExtra("mode", TakePictureFragment.CaptureMode.SIGNATURE);
        signatureIntent.putExtra("label", label);
        signatureIntent.putExtra("name", documentName);

        Pair<String, DocumentTypeDefinition> existingDocument = Utils.getDocument(context, documentName);
        if(existingDocument != null){
            signatureIntent.putExtra("path", existingDocument.first);
        }

        context.startActivityForResult(signatureIntent, requestCode);
    }

    private void takePhoto(Activity context, String label, String documentName, int requestCode){
        Intent takeDocumentIntent = new Intent(context, TakePhotoActivity.class);
        takeDocumentIntent.putExtra("memberId", Utils.getUserCredentials(context).getId());
        takeDocumentIntent.putExtra("mode", TakePictureFragment.CaptureMode.OTHERS);
        takeDocumentIntent.putExtra("label", label);
        takeDocumentIntent.putExtra("name", documentName);

        Pair<String, DocumentTypeDefinition> existingDocument = Utils.getDocument(context, documentName);
        if(existingDocument != null){
            takeDocumentIntent.putExtra("path", existingDocument.first);
        }
        context.startActivityForResult(takeDocumentIntent, requestCode);
    }

    private void takeSelfie(Activity context, String label, String documentName, int requestCode){
        Intent takePhotoIntent = new Intent(context, TakePhotoActivity.class);
        takePhotoIntent.putExtra("memberId", Utils.getUserCredentials(context).getId());
        takePhotoIntent.putExtra("mode", TakePictureFragment.CaptureMode.SELFIE);
        takePhotoIntent.putExtra("label", label);
        takePhotoIntent.putExtra("name", documentName);

        Pair<String, DocumentTypeDefinition> existingDocument = Utils.getDocument(context, documentName);
        if(existingDocument != null){
            takePhotoIntent.putExtra("path", existingDocument.first);
        }
        context.startActivityForResult(takePhotoIntent, requestCode);
    }
}
