/*
 * Configures a document upload step with the id OFFICIAL_ID_UPLOADER. Each setter stores the value
 * in a field and also in the inherited options Bundle under a fixed key, then returns this for
 * chaining. The header text and weight getters read back from the Bundle. Document definitions
 * accumulate in a list that is put back into options after every addition. A dialog description
 * attaches to whichever document was added last. The convenience add methods all reach the
 * five-argument addDocument with fixed ids and categories, and the older overloads default to not
 * required with weight 1.0.
 */
package dalmevel.lenddo.com.verifimelib.models;

import java.util.ArrayList;
import java.util.HashMap;

public class DocumentStep extends Step {
    String label;
    public static final String SUBTITLE = "subtitle";
    public static final String SUBTITLE_TEXTCOLOR = "subtitle_textcolor";

    public static final String BUTTON_TEXT = "button_text";
    public static final String BODY = "header_body";
    /**
     * Keyed by document label; a second description for the same label replaces the first.
     */
    private HashMap<String, DialogDescription> dialogDescriptionMap = new HashMap<String, DialogDescription>();

    public String getHeaderText() {
        return getOptions().getString(BODY);
    }

    /**
     * Also kept in the label field, but getHeaderText reads only the Bundle.
     */
    public DocumentStep setHeaderText(String headerText) {
        label = headerText;
        getOptions().putString(BODY, headerText);
        return this;
    }

    String subtitle;

    public DocumentStep setButtonText(String buttonText) {
        this.buttonText = buttonText;
        getOptions().putString(BUTTON_TEXT, buttonText);
        return this;
    }

    @Deprecated
    public DocumentStep setMinimumIDs(int minimumIDs) {
        // The int count is widened and treated as a weight.
        return setMinimumWeight(minimumIDs);
    }

    @Deprecated
    public DocumentStep setMaximumIDs(int maximumIDs) {
        return setMaximumWeight(maximumIDs);
    }

    public DocumentStep setMinimumWeight(double minimumWeight) {
        this.minimum_weight = minimumWeight;
        getOptions().putDouble("minimum_weight", minimumWeight);
        return this;
    }

    public DocumentStep setMaximumWeight(double maximumWeight) {
        this.maximum_weight = maximumWeight;
        getOptions().putDouble("maximum_weight", maximumWeight);
        return this;
    }

    /**
     * Bundle.getDouble gives 0.0 when the key is absent, i.e. before setMinimumWeight is called;
     * the same holds for the maximum.
     */
    public double getMinimumWeight() {
        return getOptions().getDouble("minimum_weight");
    }

    public double getMaximumWeight() {
        return getOptions().getDouble("maximum_weight");
    }

    String buttonText;
    double minimum_weight, maximum_weight;
    String category;

    public DocumentStep() {
        super(DocumentConfig.OFFICIAL_ID_UPLOADER);
    }

    private ArrayList<DocumentTypeDefinition> availableIdList = new ArrayList<>();

    public ArrayList<DocumentTypeDefinition> getAvailableIDs() {
        return availableIdList;
    }

    /**
     * The category argument is stored as the definition's type, while its category comes from this
     * step's category field, which DocumentConfig.addDocumentUploadPage sets. For example,
     * addPhotoDocument("bill", "Utility bill", 2.0) yields name "bill", label "Utility bill", type
     * "others", weight 2.0, not required.
     */
    public DocumentStep addDocument(String id, String title, String category, boolean isRequired, double weight) {
        DocumentTypeDefinition documentTypeDefinition = new DocumentTypeDefinition();
        documentTypeDefinition.setName(id);
        documentTypeDefinition.setType(category);
        documentTypeDefinition.setLabel(title);
        documentTypeDefinition.setCategory(this.category);
        documentTypeDefinition.setWeight(weight);
        documentTypeDefinition.setRequired(isRequired);
        availableIdList.add(documentTypeDefinition);
        // Put again after each addition so the "documentTypeDefinition" key always carries every
        // definition added so far.
        getOptions().putParcelableArrayList("documentTypeDefinition", availableIdList);
        return this;
    }

    public DocumentStep addDialogDescription(DialogDescription dialogDescription) {
        // With no document added yet, the description is dropped, but the map is still written to
        // options.
        if (availableIdList.size() > 0) {
            dialogDescriptionMap.put(availableIdList.get(availableIdList.size() - 1).getLabel(), dialogDescription);
        }
        getOptions().putSerializable("dialogDescriptionMap", dialogDescriptionMap);
        return this;
    }

    public DocumentStep addSignature(String title, boolean isRequired, double weight) {
        // A signature uses "signature" as both its id and its type.
        return addDocument("signature", title, "signature", isRequired, weight);
    }

    public DocumentStep addSignature(String title,double weight) {
        return addSignature(title, false, weight);
    }
    @Deprecated
    public DocumentStep addSignature(String title) {
        return addSignature(title, false, 1.0);
    }
    @Deprecated
    public DocumentStep addPhotoDocument(String name, String title) {
        return addDocument(name, title, "others", false, 1.0);
    }

    public DocumentStep addPhotoDocument(String name, String title, double weight) {
        return addDocument(name, title, "others", false, weight);
    }

    public DocumentStep addPhotoDocument(String name, String title, boolean isRequired, double weight) {
        return addDocument(name,title,"others",isRequired,weight);
    }

    public DocumentStep addProfilePhoto(String title,boolean isRequired,double weight) {
        // A profile photo uses "selfie" as both its id and its type.
        return addDocument("selfie",title,"selfie",isRequired,weight);
    }

    public DocumentStep addProfilePhoto(String title,double weight) {
        return addProfilePhoto(title,false,weight);
    }
    @Deprecated
    public DocumentStep addProfilePhoto(String title) {
        return addProfilePhoto(title,false,1.0);
    }
    public DocumentStep addDocument(String id, String title, String category, double weight) {
        return addDocument(id,title,category,false,weight);
    }

    public DocumentStep setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        getOptions().putString(SUBTITLE,subtitle);
        return this;
    }

    /**
     * The color is stored as an int under SUBTITLE_TEXTCOLOR; the one-argument overload leaves any
     * color set earlier in place.
     */
    public DocumentStep setSubtitle(String subtitle, int subtitle_textcolor) {
        this.subtitle = subtitle;
        getOptions().putString(SUBTITLE,subtitle);
        getOptions().putInt(SUBTITLE_TEXTCOLOR,subtitle_textcolor);
        return this;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Protected so DocumentConfig in the same package can set it when it creates the step.
     */
    protected void setCategory(String category) {
        this.category = category;
        getOptions().putString("category",category);
    }

}
