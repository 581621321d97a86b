/*
 * One pet's name, avatar, body shape and five status values as the server reports them. PetApiTest
 * shows a new pet starting at hunger 60 and happiness 70, with each feed adding 20 up to 100.
 */
package com.sellafen.pet.model;

/**
 * 宠物详情：名字、头像和各项状态值
 */
public class PetDetail {
    private long petId;
    private String petName;
    private String avatarUrl;
    private int hunger;
    private int thirst;
    private int happiness;
    private int health;
    private int cleanliness;
    private String bodyShape;

    public long getPetId() {
        return petId;
    }

    public String getPetName() {
        return petName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getHunger() {
        return hunger;
    }

    /**
     * Hunger and thirst are the only stats with setters; the others change only by reading a new
     * PetDetail.
     */
    public void setHunger(int hunger) {
        this.hunger = hunger;
    }

    public int getThirst() {
        return thirst;
    }

    public void setThirst(int thirst) {
        this.thirst = thirst;
    }

    public int getHappiness() {
        return happiness;
    }

    public int getHealth() {
        return health;
    }

    public int getCleanliness() {
        return cleanliness;
    }

    public String getBodyShape() {
        return bodyShape;
    }
}
