/*
 * Reply of the breed-list call: a success flag and the list of breeds.
 */
package com.sellafen.pet.model;

import java.util.List;

/**
 * 品种列表接口的响应
 */
public class BreedResponse {
    private boolean success;
    private List<Breed> data;

    public boolean isSuccess() {
        return success;
    }

    public List<Breed> getData() {
        return data;
    }
}
