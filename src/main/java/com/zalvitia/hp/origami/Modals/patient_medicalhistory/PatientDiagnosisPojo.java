/*
 * Holds the diagnosis section of a medical record as plain Strings: the diagnosis, the treatment,
 * noteworthy investigation results, and a caption, file name and file path for each of two images.
 * PatientRecords.toJson writes every non-static declared field under its own name, and
 * PatientRecords.fromJson sets the fields back from the JSON with getString, so each field name is
 * a saved JSON key and each field must stay a String.
 */
package com.zalvitia.hp.origami.Modals.patient_medicalhistory;

import java.io.Serializable;

/** The diagnosis section of a medical record, with up to two images. */
public class PatientDiagnosisPojo implements Serializable {
    private String diagnosis;
    private String treatment;
    private String noteworthyInvestigationResults;
    /**
     * Each image is described by three fields: caption, file name and file path. Unset fields stay
     * null and are left out of the JSON that toJson builds.
     */
    private String imageOneFileCaption;
    private String imageOneFileName;
    private String imageOneFilePath;
    private String imageTwoFileCaption;
    private String imageTwoFileName;
    private String imageTwoFilePath;

    public String getDiagnosis() { return diagnosis; }
    public void setDiagnosis(String diagnosis) { this.diagnosis = diagnosis; }
    public String getTreatment() { return treatment; }
    public void setTreatment(String treatment) { this.treatment = treatment; }
    public String getNoteworthyInvestigationResults() { return noteworthyInvestigationResults; }
    public void setNoteworthyInvestigationResults(String noteworthyInvestigationResults) { this.noteworthyInvestigationResults = noteworthyInvestigationResults; }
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
