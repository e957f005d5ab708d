/*
 * Parcelable description of one requested document, filled through setters and carried between
 * screens. Utils turns it into a JSON entry keyed by its name and rebuilds it from that entry. It
 * is also written to and read from a Parcel field by field.
 */
package dalmevel.lenddo.com.verifimelib.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One document a step asks for: its name (store key), type ("others", "selfie", "signature"),
 * label, category, weight and whether it is required. Parcelable so it travels in step bundles.
 */
public class DocumentTypeDefinition implements Parcelable {
    /**
     * Key of the stored document entry, so a second capture with the same name replaces the first.
     */
    private String name;
    private String type;
    private String label;
    private String category;
    /**
     * Summed per category across stored documents by Utils.getWeightOfDocumentsWithCategory.
     */
    private double weight;
    private boolean required;

    public DocumentTypeDefinition() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every later value.
     */
    protected DocumentTypeDefinition(Parcel in) {
        name = in.readString();
        type = in.readString();
        label = in.readString();
        category = in.readString();
        weight = in.readDouble();
        // The boolean travels as an int: 1 for true, and any nonzero value reads back as true.
        required = in.readInt() != 0;
    }

    public static final Creator<DocumentTypeDefinition> CREATOR = new Creator<DocumentTypeDefinition>() {
        @Override
        public DocumentTypeDefinition createFromParcel(Parcel in) {
            return new DocumentTypeDefinition(in);
        }

        @Override
        public DocumentTypeDefinition[] newArray(int size) {
            return new DocumentTypeDefinition[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(label);
        dest.writeString(category);
        dest.writeDouble(weight);
        dest.writeInt(required ? 1 : 0);
    }
}
