/*
 * Reads an adoption reply: a success flag and, in data, the id of the pet just created.
 */
package com.sellafen.pet.model;

/**
 * 领养接口的响应
 */
public class AdoptResponse {
    private boolean success;
    private Data data;

    public boolean isSuccess() {
        return success;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private long petId;

        public long getPetId() {
            return petId;
        }
    }
}
