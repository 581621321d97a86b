/*
 * Carries the breed id and pet name sent with an adoption call.
 */
package com.sellafen.pet.model;

/**
 * 领养请求体
 */
public class AdoptRequest {
    private int breedId;
    private String name;

    public AdoptRequest(int breedId, String name) {
        this.breedId = breedId;
        this.name = name;
    }
}
