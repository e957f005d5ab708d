/*
 * Models one application tied to a partner: a product label, a nested PartnerProduct, a partner
 * string and a timestamp. fromJSON and toJSON convert it to and from a JSON object using the keys
 * product_label, product, partner and timestamp, with product delegated to PartnerProduct's own
 * conversion.
 */
package dalmevel.lenddo.com.verifimelib.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnerApplication {
    private String productLabel;
    private long timestamp;

    private PartnerProduct product;

    private String partner;



    public PartnerApplication() {
    }

    public long getTimestamp() {
        return timestamp;
    }

    public static PartnerApplication fromJSON(
            JSONObject jsonObject) throws JSONException {

        PartnerApplication partnerApplication = new PartnerApplication();
        // optString falls back to a default instead of throwing when product_label is missing,
        // while product, timestamp and partner are required and throw JSONException if absent.
        partnerApplication.setProductLabel(jsonObject.optString("product_label"));
        partnerApplication.setProduct(PartnerProduct.fromJSON(jsonObject.getJSONObject("product")));
        partnerApplication.setTimestamp(jsonObject.getLong("timestamp"));
        partnerApplication.setPartner(jsonObject.getString("partner"));

        return partnerApplication;
    }

    public JSONObject toJSON() throws JSONException{
        JSONObject jsonObject =  new JSONObject();
        jsonObject.put("product_label", productLabel);
        jsonObject.put("partner", partner);
        // Requires product to be set first; an instance from the no-argument constructor has a
        // null product and throws NullPointerException here.
        jsonObject.put("product", product.toJSON());
        jsonObject.put("timestamp", timestamp);
        return jsonObject;
    }

    public void setProductLabel(String productLabel) {
        this.productLabel = productLabel;
    }

    public String getProductLabel() {
        return productLabel;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getPartner() {
        return partner;
    }

    public void setProduct(PartnerProduct product) {
        this.product = product;
    }

    public PartnerProduct getProduct() {
        return product;
    }
}
