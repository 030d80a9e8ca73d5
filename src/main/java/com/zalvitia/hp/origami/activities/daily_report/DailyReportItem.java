/*
 * Carries one report row: a section label and online, cash and total amounts, each set through the
 * constructor or the setters.
 */
package com.zalvitia.hp.origami.activities.daily_report;

public class DailyReportItem {

    private String section;
    private double onlinePayment;
    private double cashPayment;
    /**
     * The total is stored as given and is never derived here from the online and cash amounts.
     */
    private double totalPayment;

    /**
     * Leaves section null and all three amounts at 0.0.
     */
    public DailyReportItem() {
    }

    public DailyReportItem(String section, double onlinePayment, double cashPayment, double totalPayment) {
        this.section = section;
        this.onlinePayment = onlinePayment;
        this.cashPayment = cashPayment;
        this.totalPayment = totalPayment;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public double getOnlinePayment() {
        return onlinePayment;
    }

    public void setOnlinePayment(double onlinePayment) {
        this.onlinePayment = onlinePayment;
    }

    public double getCashPayment() {
        return cashPayment;
    }

    public void setCashPayment(double cashPayment) {
        this.cashPayment = cashPayment;
    }

    public double getTotalPayment() {
        return totalPayment;
    }

    public void setTotalPayment(double totalPayment) {
        this.totalPayment = totalPayment;
    }
}
