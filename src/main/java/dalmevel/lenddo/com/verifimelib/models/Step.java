/*
 * Base unit of a flow: a fixed step id plus an options Bundle that carries all of its settings. It
 * is Parcelable so lists of steps can travel inside Bundles and Intents. writeToParcel writes the
 * id and then the Bundle, and the Parcel constructor reads them back in the same order. CREATOR
 * always builds a plain Step, so subclass settings survive a round trip only through options.
 */
package dalmevel.lenddo.com.verifimelib.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Step implements Parcelable {
    private final String stepId;

    public String getStepId() {
        return stepId;
    }

    /**
     * Starts as an empty Bundle so callers can put values into options without calling setOptions
     * first.
     */
    private Bundle options = new Bundle();

    public Step(String stepId){
        this.stepId = stepId;
    }

    /**
     * The read order must match writeToParcel: string first, then the Bundle.
     */
    protected Step(Parcel in) {
        stepId = in.readString();
        options = in.readBundle();
    }

    public static final Creator<Step> CREATOR = new Creator<Step>() {
        @Override
        public Step createFromParcel(Parcel in) {
            return new Step(in);
        }

        @Override
        public Step[] newArray(int size) {
            return new Step[size];
        }
    };

    /**
     * Replaces the whole Bundle; values put into the earlier one are no longer seen by this step.
     */
    public void setOptions(Bundle options) {
        this.options = options;
    }

    public Bundle getOptions() {
        return options;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stepId);
        dest.writeBundle(options);
    }
}
