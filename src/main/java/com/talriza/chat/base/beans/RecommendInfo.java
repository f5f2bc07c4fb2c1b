/*
 * Read-only holder for the rec_id, alg and weight strings of a feed item; keys absent from the
 * JSON leave the fields null.
 */
package com.talriza.chat.base.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Recommendation data attached to a feed item, sent back with play reports.
 */
public class RecommendInfo implements Serializable {
    @SerializedName("rec_id")
    private String recId;
    @SerializedName("alg")
    private String alg;
    @SerializedName("weight")
    private String weight;

    public String getRecId() {
        return recId;
    }

    public String getAlg() {
        return alg;
    }

    public String getWeight() {
        return weight;
    }
}
