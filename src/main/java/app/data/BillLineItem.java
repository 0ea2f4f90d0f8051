/*
 * Holds one bill line as an immutable value whose public final fields are set once by the
 * constructor, with no other logic.
 */
package app.data;

/** Sold quantity of one item at one unit price, for the billing item summary. */
public final class BillLineItem {
    public final Integer id;
    public final Integer billId;
    /**
     * The date stays a String and is never parsed here, so its format is whatever the caller
     * supplies.
     */
    public final String billDate;
    public final String itemCode;
    public final Integer itemId;
    public final Integer unitId;
    public final String unitName;
    public final String itemName;
    public final String unicodeItemName;
    public final String barcode;
    public final String categoryName;
    public final String locationName;
    /**
     * Nothing here combines discount, quantity and unitPrice, so any line total must be derived by
     * callers, which must also allow for null values.
     */
    public final Double discount;
    public final Double quantity;
    public final Double unitPrice;

    /**
     * Each argument is stored unchecked, so nulls are kept. Adjacent parameters of one type, such
     * as itemId and unitId, compile even when swapped.
     */
    public BillLineItem(Integer id, Integer billId, String billDate, String itemCode, Integer itemId, Integer unitId,
                        String unitName, String itemName, String unicodeItemName, String barcode, String categoryName,
                        String locationName, Double discount, Double quantity, Double unitPrice) {
        this.id = id;
        this.billId = billId;
        this.billDate = billDate;
        this.itemCode = itemCode;
        this.itemId = itemId;
        this.unitId = unitId;
        this.unitName = unitName;
        this.itemName = itemName;
        this.unicodeItemName = unicodeItemName;
        this.barcode = barcode;
        this.categoryName = categoryName;
        this.locationName = locationName;
        this.discount = discount;
        this.quantity = quantity;
        this.unitPrice = unitPrice;
    }
}
