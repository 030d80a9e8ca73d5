/*
 * Mutable holder for one sale line: product and stock ids, batch details, price and tax rate, and
 * the quantity sold, discount and line total. It has plain getters and setters with no checks and
 * no derived values.
 */
package com.zalvitia.hp.origami.activities.pharmacy.modal;

/** One medicine row of a sale: the stock batch picked and what is sold of it. A new row has product id 0 and an empty batch. */
public class MedicineItem {
    private long productId;
    private long stockId;
    private String nameOfProduct;
    /**
     * Starts as an empty string rather than null, so the batch of a new row can be read without a
     * null check.
     */
    private String batchNumber = "";
    private String expiryDate;
    /**
     * Kept apart from quantitySold; no setter here compares the two.
     */
    private int stockAvailable;
    private double mrp;
    private double gstPercent;
    private int quantitySold;
    private double discountPercent;
    /**
     * Stored exactly as set. Nothing here computes it from mrp, quantity, discount or GST, so the
     * caller must keep it in step with those fields.
     */
    private double totalAmount;

    public long getProductId() { return productId; }
    public void setProductId(long productId) { this.productId = productId; }
    public long getStockId() { return stockId; }
    public void setStockId(long stockId) { this.stockId = stockId; }
    public String getNameOfProduct() { return nameOfProduct; }
    public void setNameOfProduct(String nameOfProduct) { this.nameOfProduct = nameOfProduct; }
    public String getBatchNumber() { return batchNumber; }
    public void setBatchNumber(String batchNumber) { this.batchNumber = batchNumber; }
    public String getExpiryDate() { return expiryDate; }
    public void setExpiryDate(String expiryDate) { this.expiryDate = expiryDate; }
    public int getStockAvailable() { return stockAvailable; }
    public void setStockAvailable(int stockAvailable) { this.stockAvailable = stockAvailable; }
    public double getMrp() { return mrp; }
    public void setMrp(double mrp) { this.mrp = mrp; }
    public double getGstPercent() { return gstPercent; }
    public void setGstPercent(double gstPercent) { this.gstPercent = gstPercent; }
    public int getQuantitySold() { return quantitySold; }
    public void setQuantitySold(int quantitySold) { this.quantitySold = quantitySold; }
    public double getDiscountPercent() { return discountPercent; }
    public void setDiscountPercent(double discountPercent) { this.discountPercent = discountPercent; }
    public double getTotalAmount() { return totalAmount; }
    public void setTotalAmount(double totalAmount) { this.totalAmount = totalAmount; }
}
