/*
 * Gson model for a server reply: api_code maps to apiCode and api_data to a list of Credit
 * entries.
 */
package com.garvetor.realsubscribers.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model class for the credit response
 */
public class CreditResponse {

    @SerializedName("api_code")
    @Expose
    private String apiCode;
    /**
     * Stays null when the reply has no api_data, so callers must check before iterating.
     */
    @SerializedName("api_data")
    @Expose
    private List<Credit> apiData = null;

    public String getApiCode() {
        return apiCode;
    }

    public void setApiCode(String apiCode) {
        this.apiCode = apiCode;
    }

    public List<Credit> getApiData() {
        return apiData;
    }

    public void setApiData(List<Credit> apiData) {
        this.apiData = apiData;
    }

}
