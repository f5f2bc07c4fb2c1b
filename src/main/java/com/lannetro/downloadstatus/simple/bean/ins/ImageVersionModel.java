/*
 * Gson wrapper for the candidates array of ItemModel.image_versions2; each entry is one
 * CandidatesModel with its own url and size.
 */
package com.lannetro.downloadstatus.simple.bean.ins;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Picture sizes of a story item.
 */
public class ImageVersionModel {
    @SerializedName("candidates")
    private List<CandidatesModel> candidates;

    public List<CandidatesModel> getCandidates() {
        return candidates;
    }
}
