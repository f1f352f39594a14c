/*
 * Gson fills this store item from the JSON keys points, price and product_id. The product_id value
 * is read back through getTransactionId.
 */
package com.garvetor.realsubscribers.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for one store item
 */
public class Credit {

    @SerializedName("points")
    @Expose
    private int credits;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("product_id")
    @Expose
    private String transactionId;

    public int getCredits() {
        return credits;
    }

    public String getPrice() {
        return price;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
