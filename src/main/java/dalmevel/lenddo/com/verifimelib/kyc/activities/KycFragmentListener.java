/*
 * Callbacks that step fragments use to reach their host activity: moving between steps, ending
 * with a result or a cancel, handing in files, reading config and application id, and starting the
 * upload.
 */
package dalmevel.lenddo.com.verifimelib.kyc.activities;

import java.io.File;

import dalmevel.lenddo.com.verifimelib.kyc.callbacks.UploadProgressCallback;
import dalmevel.lenddo.com.verifimelib.models.DocumentConfig;

public interface KycFragmentListener {

    /**
     * increment a kyc object one step
     */
    public void nextPage();

    /**
     * close any existing fragment
     */
    public void close(String path);

    public void cancel();

    public void addFileToCollection(int type, File file);

    public DocumentConfig getDocumentConfig();

    public String getApplicationId();

    void processComplete(String applicationId);

    void sendDocuments(UploadProgressCallback callbacks);

}
