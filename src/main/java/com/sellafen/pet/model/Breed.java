/*
 * A breed's id, name and description, plus the icon drawn for it.
 */
package com.sellafen.pet.model;

import com.sellafen.pet.R;

/**
 * 狗狗品种
 */
public class Breed {
    private int id;
    private String name;
    private String description;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Only the exact name 柴犬 gets the shiba icon; other names, null included, get the placeholder.
     */
    public int getIconResId() {
        return "柴犬".equals(name) ? R.drawable.ic_dog_shiba : R.drawable.ic_dog_placeholder;
    }
}
