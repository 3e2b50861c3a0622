package com.lantazo.ring.jobs.model;

/**
 * One option of a job registration list (expertise, experience, working status or education):
 * id, name, description and whether it is selected in the picker.
 */
public class InformationItem {
    private int id;
    private String name;
    private String description;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
