/*
 * Holds the holder's name and gender in their own language, plus a String-to-String map of
 * localized labels. It is Serializable so it can travel inside CompleteProfileAbha, and the map
 * stays null until set.
 */
package com.zalvitia.hp.origami.activities.abha.modal.complete_profile;

import java.io.Serializable;
import java.util.Map;

/** The profile in the holder's language, with the labels of its fields. */
public class LocalizedDetails implements Serializable {
    private String name;
    private String gender;
    private Map<String, String> localizedLabels;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public Map<String, String> getLocalizedLabels() { return localizedLabels; }
    public void setLocalizedLabels(Map<String, String> localizedLabels) { this.localizedLabels = localizedLabels; }
}
