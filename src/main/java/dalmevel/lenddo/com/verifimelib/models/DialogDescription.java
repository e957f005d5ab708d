package dalmevel.lenddo.com.verifimelib.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Title, message and OK button text of the hint dialog shown before a capture; made by the host
 * app and attached to a document with DocumentStep.addDialogDescription. Parcelable only: as a
 * value of the HashMap put with putSerializable it is parceled as a map entry, and being
 * Serializable too would make Intent.putExtra ambiguous.
 */
public class DialogDescription implements Parcelable {
    private final String title;
    private final String message;
    private final String okButton;

    public DialogDescription(String title, String message, String okButton) {
        this.title = title;
        this.message = message;
        this.okButton = okButton;
    }

    protected DialogDescription(Parcel in) {
        title = in.readString();
        message = in.readString();
        okButton = in.readString();
    }

    public static final Creator<DialogDescription> CREATOR = new Creator<DialogDescription>() {
        @Override
        public DialogDescription createFromParcel(Parcel in) {
            return new DialogDescription(in);
        }

        @Override
        public DialogDescription[] newArray(int size) {
            return new DialogDescription[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getOkButton() {
        return okButton;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(okButton);
    }
}
