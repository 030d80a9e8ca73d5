/*
 * A consultation type with an id, a description and a charge. The description is what toString
 * returns, and so what a spinner row shows; the charge is a plain double amount that is never
 * displayed here.
 */
package com.zalvitia.hp.origami.Modals;

/** An OPD consultation type with its charges. */
public class ConsultationTypePojo {
    private int consultationTypeId;
    private String consultationDesc;
    private double consultationCharges;

    public int getConsultationTypeId() { return consultationTypeId; }
    public void setConsultationTypeId(int consultationTypeId) { this.consultationTypeId = consultationTypeId; }
    public String getConsultationDesc() { return consultationDesc; }
    public void setConsultationDesc(String consultationDesc) { this.consultationDesc = consultationDesc; }
    public double getConsultationCharges() { return consultationCharges; }
    public void setConsultationCharges(double consultationCharges) { this.consultationCharges = consultationCharges; }

    @Override
    public String toString() { return consultationDesc; }
}
