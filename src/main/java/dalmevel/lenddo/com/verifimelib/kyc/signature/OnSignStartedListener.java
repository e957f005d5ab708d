package dalmevel.lenddo.com.verifimelib.kyc.signature;

/**
 * Told when the user starts a signature on an empty SignatureView and when it is cleared.
 */
public interface OnSignStartedListener {

    void onStarted();

    void onClear();
}
