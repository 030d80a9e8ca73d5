/*
 * Holds a name, an authorisation number and its validity date, and a nodal person's name and
 * contact, all as serializable text fields whose toString gives just the name.
 */
package com.zalvitia.hp.origami.activities.biomedical.modal;

import java.io.Serializable;

public class CBWTFPojo implements Serializable {

    private String cbwtfName;
    private String authorisationNumber;
    /**
     * The validity date stays as text; no format is enforced or parsed here, so any comparison
     * with other dates must parse it first.
     */
    private String authorisationValidityDate;
    private String nodalPersonName;
    private String nodalPersonContact;

    public String getCbwtfName() {
        return cbwtfName;
    }

    public void setCbwtfName(String cbwtfName) {
        this.cbwtfName = cbwtfName;
    }

    public String getAuthorisationNumber() {
        return authorisationNumber;
    }

    public void setAuthorisationNumber(String authorisationNumber) {
        this.authorisationNumber = authorisationNumber;
    }

    public String getAuthorisationValidityDate() {
        return authorisationValidityDate;
    }

    public void setAuthorisationValidityDate(String authorisationValidityDate) {
        this.authorisationValidityDate = authorisationValidityDate;
    }

    public String getNodalPersonName() {
        return nodalPersonName;
    }

    public void setNodalPersonName(String nodalPersonName) {
        this.nodalPersonName = nodalPersonName;
    }

    public String getNodalPersonContact() {
        return nodalPersonContact;
    }

    public void setNodalPersonContact(String nodalPersonContact) {
        this.nodalPersonContact = nodalPersonContact;
    }
    /**
     * Returns only the name, so anything that renders this object through toString, such as a list
     * or spinner adapter, shows the name alone, and an unset name yields null.
     */
    @Override
    public String toString() {
        return cbwtfName;
    }
}
