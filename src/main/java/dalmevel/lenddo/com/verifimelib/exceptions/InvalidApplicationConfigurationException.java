package dalmevel.lenddo.com.verifimelib.exceptions;

/**
 * Invalid Application Configuration, probably you did not define a meta data key in your app's AndroidManifest.xml
 */

public class InvalidApplicationConfigurationException extends RuntimeException {
    /**
     * Only the key is stored; the message is built on each call to getMessage.
     */
    private final String missingKey;

    public InvalidApplicationConfigurationException(String missingKey){

        this.missingKey = missingKey;
    }

    @Override
    public String getMessage() {
        // Formats the message as "<key> not defined in your AndroidManifest.xml" so the missing
        // key appears first.
        return missingKey + " not defined in your AndroidManifest.xml. Please refer to your documentaton.";
    }
}
