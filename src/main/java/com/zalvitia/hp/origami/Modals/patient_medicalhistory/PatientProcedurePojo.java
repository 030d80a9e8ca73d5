/*
 * Holds the procedure section of a medical record as plain Strings: its date, name, notes, type
 * and nature, plus a caption, file name and file path for each of two images. PatientRecords
 * copies the fields to and from JSON by reflection under their own names, so renaming a field
 * changes the saved key, and JSON saved under the old name would no longer fill it.
 */
package com.zalvitia.hp.origami.Modals.patient_medicalhistory;

import java.io.Serializable;

/** The procedure section of a medical record, with up to two images. */
public class PatientProcedurePojo implements Serializable {
    private String date;
    private String procedureName;
    private String notes;
    /**
     * The type and nature of the procedure are free strings; no set of allowed values is enforced
     * here.
     */
    private String procedureType;
    private String natureOfProcedure;
    /**
     * The image fields have the same names as those in PatientDiagnosisPojo, so both sections
     * produce the same image keys in their JSON.
     */
    private String imageOneFileCaption;
    private String imageOneFileName;
    private String imageOneFilePath;
    private String imageTwoFileCaption;
    private String imageTwoFileName;
    private String imageTwoFilePath;

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getProcedureName() { return procedureName; }
    public void setProcedureName(String procedureName) { this.procedureName = procedureName; }
    public String getNotes() { return notes; }
    public void setNotes(String notes) { this.notes = notes; }
    public String getProcedureType() { return procedureType; }
    public void setProcedureType(String procedureType) { this.procedureType = procedureType; }
    public String getNatureOfProcedure() { return natureOfProcedure; }
    public void setNatureOfProcedure(String natureOfProcedure) { this.natureOfProcedure = natureOfProcedure; }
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
}
