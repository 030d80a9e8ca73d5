/*
 * Serializable top-level waste report for one log date. It holds the per-category BmwWasteReport
 * entries, an overall total quantity and a status string. The date stays unparsed text, and the
 * overall total is stored on its own, with nothing computing it from the category totals. toString
 * prints the nested reports in full.
 */
package com.zalvitia.hp.origami.Modals.bmw;

import java.io.Serializable;
import java.util.List;

public class BmwWasteReportResponse implements Serializable {

    /**
     * Kept as text. No format is checked or parsed here.
     */
    private String log_date;
    private List<BmwWasteReport> waste_report;
    /**
     * A nullable Double, set directly and never added up from waste_report.
     */
    private Double total_quantity;
    private String status;

    public String getLog_date() {
        return log_date;
    }

    public void setLog_date(String log_date) {
        this.log_date = log_date;
    }

    public List<BmwWasteReport> getWaste_report() {
        return waste_report;
    }

    public void setWaste_report(List<BmwWasteReport> waste_report) {
        this.waste_report = waste_report;
    }

    public Double getTotal_quantity() {
        return total_quantity;
    }

    public void setTotal_quantity(Double total_quantity) {
        this.total_quantity = total_quantity;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The nested reports print through their own toString methods, so the output lists every
     * category and its subcategories.
     */
    @Override
    public String toString() {
        return "BmwWasteReportResponse{" +
                "log_date='" + log_date + '\'' +
                ", waste_report=" + waste_report +
                ", total_quantity=" + total_quantity +
                ", status='" + status + '\'' +
                '}';
    }
}
