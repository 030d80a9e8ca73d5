/*
 * A lab test with an id, a name and a price.
 */
package com.zalvitia.hp.origami.Modals;

/** A lab test this lab offers, with its price. */
public class TestsPojo {
    private int testId;
    private String testName;
    private double testPrice;

    public int getTestId() { return testId; }
    public void setTestId(int testId) { this.testId = testId; }
    public String getTestName() { return testName; }
    public void setTestName(String testName) { this.testName = testName; }
    public double getTestPrice() { return testPrice; }
    public void setTestPrice(double testPrice) { this.testPrice = testPrice; }

    /**
     * The price follows the name in parentheses after a currency sign. For example, name CBC with
     * price 250 gives "CBC (₹ 250.0)", because the double prints as 250.0.
     */
    @Override
    public String toString() { return testName + " (₹ " + testPrice + ")"; }
}
