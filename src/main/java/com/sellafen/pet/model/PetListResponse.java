/*
 * Reply of the pet-list call: a success flag and the pets, in server order.
 */
package com.sellafen.pet.model;

import java.util.List;

/**
 * 宠物列表接口的响应
 */
public class PetListResponse {
    private boolean success;
    private List<PetDetail> data;

    public boolean isSuccess() {
        return success;
    }

    public List<PetDetail> getData() {
        return data;
    }
}
