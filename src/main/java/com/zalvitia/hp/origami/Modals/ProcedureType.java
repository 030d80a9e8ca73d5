/*
 * A procedure type with a boxed id, which stays null until set, and a name. toString returns the
 * name, which is the text its spinner shows.
 */
package com.zalvitia.hp.origami.Modals;

/** A procedure type with its charge. */
public class ProcedureType {
    private Integer procedureId;
    private String procedureName;

    public Integer getProcedureId() { return procedureId; }
    public void setProcedureId(Integer procedureId) { this.procedureId = procedureId; }
    public String getProcedureName() { return procedureName; }
    public void setProcedureName(String procedureName) { this.procedureName = procedureName; }

    @Override
    public String toString() { return procedureName; }
}
