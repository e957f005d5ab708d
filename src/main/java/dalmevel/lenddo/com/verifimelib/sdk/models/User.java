package dalmevel.lenddo.com.verifimelib.sdk.models;

/**
 * The signed-in member; only the id is kept.
 */
public class User {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
