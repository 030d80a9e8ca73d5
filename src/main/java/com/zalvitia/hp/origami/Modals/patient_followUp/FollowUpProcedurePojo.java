/*
 * Holds the procedure part of a follow-up: a date, a name and notes, plus a caption, file name and
 * local path for each of two images. PatientFollowUpPojo places it under the procedure key through
 * PatientRecords.toJson.
 */
package com.zalvitia.hp.origami.Modals.patient_followUp;

import java.io.Serializable;
import com.zalvitia.hp.origami.Modals.patient_medicalhistory.PatientRecords;

/** The procedure section of a follow-up, with up to two images. */
public class FollowUpProcedurePojo implements Serializable {
    private String date;
    private String name;
    private String notes;
    /**
     * Each image is described by three strings that belong together: a caption, a file name and a
     * local path. Any of them stays null until it is set.
     */
    private String imageOneFileCaption;
    private String imageOneFileName;
    private String imageOneFilePath;
    private String imageTwoFileCaption;
    private String imageTwoFileName;
    private String imageTwoFilePath;

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNotes() { return notes; }
    public void setNotes(String notes) { this.notes = notes; }
    public String getImageOneFileCaption() { return imageOneFileCaption; }
    public void setImageOneFileCaption(String imageOneFileCaption) { this.imageOneFileCaption = imageOneFileCaption; }
    public String getImageOneFileName() { return imageOneFileName; }
    public void setImageOneFileName(String imageOneFileName) { this.imageOneFileName = imageOneFileName; }
    public String getImageOneFilePath() { return imageOneFilePath; }
    public void setImageOneFilePath(String imageOneFilePath) { this.imageOneFilePath = imageOneFilePath; }
    public String getImageTwoFileCaption() { return imageTwoFileCaption; }
    public void setImageTwoFileCaption(String imageTwoFileCaption) { this.imageTwoFileCaption = imageTwoFileCaption; }
    public String getImageTwoFileName() { return imageTwoFileName; }
    public void setImageTwoFileName(String imageTwoFileName) { this.imageTwoFileName = imageTwoFileName; }
    public String getImageTwoFilePath() { return imageTwoFilePath; }
    public void setImageTwoFilePath(String imageTwoFilePath) { this.imageTwoFilePath = imageTwoFilePath; }

    /**
     * As with the other follow-up sections, toString is the JSON from PatientRecords.toJson, so
     * the image file names and local paths appear in anything that prints this object.
     */
    @Override
    public String toString() { return PatientRecords.toJson(this).toString(); }
}
