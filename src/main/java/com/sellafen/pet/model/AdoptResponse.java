package com.sellafen.pet.model;

/**
 * 领养接口的响应
 */
public class AdoptResponse {
    private Data data;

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
