package dalmevel.lenddo.com.verifimelib;

/**
 * Defines the documents that can be uploaded to DalmeVel
 */

public class Identification {
    /**
     * Personal or personal group profile pictures folder
     */
    public static final String PROFILE      = "profile";
    /**
     * Signature document folder
     */
    public static final String SIGNATURE   = "signature";
    /**
     * Generic passport folder.
     */
    public static final String PASSPORT   = "passport";
    /**
     * Generic driver's license folder.
     */
    public static final String DRIVERS_LICENSE   = "drivers_license";
    /**
     * Generic birth_certificate folder.
     */
    public static final String BIRTH_CERTIFICATE   = "birth_certificate";
    /**
     * Country-specific folder names for the Philippines, each prefixed "ph_" so they stay distinct
     * from the generic folders above, which share the same field names.
     */
    public static class PHILIPPINES {
        /**
         * Philipines passport specific folder
         */
        public static final String PASSPORT = "ph_passport";
        /**
         * Philipines drivers license specific folder
         */
        public static final String DRIVERS_LICENSE = "ph_drivers_license";
        /**
         * Philipines umid specific folder
         */
        public static final String UMID = "ph_umid";
        /**
         * Philipines birth certificate specific folder
         */
        public static final String BIRTH_CERTIFICATE = "ph_birth_certificate";
    }

    /**
     * Country-specific folder names for Indonesia, prefixed "id_". The field names repeat the
     * generic ones, so the nested class name is what selects the country folder.
     */
    public static class INDONESIA {
        /**
         * Indonesia citizen card specific folder
         */
        public static final String CITIZEN_CARD = "id_citizen_card";
        /**
         * Indonesia drivers license specific folder
         */
        public static final String DRIVERS_LICENSE = "id_drivers_license";
        /**
         * Indonesia passport specific folder
         */
        public static final String PASSPORT = "id_passport";
        /**
         * Indonesia Birth certificate specific folder
         */
        public static final String BIRTH_CERTIFICATE = "id_birth_certificate";
    }

    /**
     * Country-specific folder names for India, prefixed "in_". There is no India UMID or citizen
     * card entry; only these three documents have India folders.
     */
    public static class INDIA {
        /**
         * India driver's license specific folder
         */
        public static final String DRIVERS_LICENSE = "in_drivers_license";
        /**
         * India passport specific folder
         */
        public static final String PASSPORT = "in_passport";
        /**
         * India birth certificate specific folder
         */
        public static final String BIRTH_CERTIFICATE = "in_birth_certificate";
    }
}
