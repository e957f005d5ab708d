package dalmevel.lenddo.com.verifimelib.sdk.core;

import android.view.View;

import dalmevel.lenddo.com.verifimelib.sdk.models.FormData;

/**
 * Helper interface for extended UI field processing before  populating the datasource form.
 * This allows users to manually set specific input types for certain labels for example.
 */
public interface FieldPreProcessListener {

    /**
     * Called before processing the FormData object.
     * @param formData the form data object where the value associated with the provided view
     *                 will be set.
     * @param view the view that is associated with one of the input fields
     * @return true if field is valid, false otherwise
     */
    public boolean process(FormData formData, View view);
}
