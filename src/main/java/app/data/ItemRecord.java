package app.data;

/**
 * One item (register type 2) as the item lists, price tiers and stock screens show it: the item's
 * back-office id, code, names, unit and category names, cost, stock and the tier prices, and the
 * batch strings MF, EX, BT, IM of a stock row.
 */
public final class ItemRecord {
    public final Integer id;
    public final String code;
    public final String name;
    public final String altName;
    public final String unit;
    public final Double costPrice;
    public final Double stock;
    public final Double free;
    public final Double retailPrice;
    public final Double wholesalePrice;
    public final Double price1;
    public final Double price2;
    public final Double price3;
    public final Double price4;
    public final Double price5;
    public final String mf;
    public final String ex;
    public final String bt;
    public final String im;
    public final String category;

    public ItemRecord(Integer id, String code, String name, String altName, String unit, Double costPrice,
                      Double stock, Double free, Double retailPrice, Double wholesalePrice, Double price1,
                      Double price2, Double price3, Double price4, Double price5, String mf, String ex, String bt,
                      String im, String category) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.altName = altName;
        this.unit = unit;
        this.costPrice = costPrice;
        this.stock = stock;
        this.free = free;
        this.retailPrice = retailPrice;
        this.wholesalePrice = wholesalePrice;
        this.price1 = price1;
        this.price2 = price2;
        this.price3 = price3;
        this.price4 = price4;
        this.price5 = price5;
        this.mf = mf;
        this.ex = ex;
        this.bt = bt;
        this.im = im;
        this.category = category;
    }
}
