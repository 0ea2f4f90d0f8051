/*
 * Immutable holder of 36 product values set by one constructor and exposed through public fields
 * and plain getters that return them unchanged. The constructor's parameter order differs from the
 * order the fields are declared in. Callers must follow the constructor signature, not the field
 * list.
 */
package app.data;

public final class ProductRecord {
    /**
     * All numeric fields are boxed, so each may be null and is returned as null. Unboxing such a
     * result into double or int throws NullPointerException.
     */
    public final Integer rowId;
    public final Integer typeId;
    public final Integer categoryId;
    public final String code;
    public final String name;
    public final String unit;
    public final Double price;
    public final Double cost;
    public final Double tax;
    public final Double discount;
    public final Double minStock;
    public final String description;
    public final String barcode;
    public final Double maxStock;
    public final Double reorderQty;
    public final String brand;
    public final Double weight;
    public final Double width;
    public final Double height;
    public final Double depth;
    public final Double volume;
    public final String color;
    public final String notes;
    public final String imageUrl;
    public final Double quantity;
    public final Double stock;
    public final Double openingBalance;
    public final Double closingBalance;
    public final Double buyPrice;
    public final Double sellPrice;
    public final Double minPrice;
    public final Double maxPrice;
    public final Double averageCost;
    public final Double lastCost;
    public final String label;
    public final String tag;

    /**
     * Argument positions: 11 minstock, 12 maxstock, 13 reorderqty, 14 weight, 15 description, 16
     * barcode, 17 to 20 brand, image, notes and color. Positions 21 to 24 are width, height, depth
     * and volume. From 25 on come qty, stock, open, close, bprice, sprice, minprice, maxprice,
     * avgCost, lastCost, label and tag.
     */
    public ProductRecord(Integer id, Integer type, Integer category,
                             String pcode, String pname, String punit, Double uprice,
                             Double ucost, Double tax, Double discount, Double minstock,
                             Double maxstock, Double reorderqty, Double weight, String description, String barcode,
                             String brand, String image, String notes, String color,
                             Double width, Double height, Double depth, Double volume,
                             Double qty, Double stock, Double open, Double close,
                             Double bprice, Double sprice, Double minprice, Double maxprice,
                             Double avgCost, Double lastCost, String label, String tag) {
        this.rowId = id;
        this.typeId = type;
        this.categoryId = category;
        this.code = pcode;
        this.name = pname;
        this.unit = punit;
        // uprice fills price and ucost fills cost, while buyPrice and sellPrice come separately
        // from bprice and sprice. None of these is derived from another.
        this.price = uprice;
        this.cost = ucost;
        this.tax = tax;
        this.discount = discount;
        // minStock, maxStock and reorderQty are independent values; nothing here relates them to
        // each other or to stock and quantity.
        this.minStock = minstock;
        this.maxStock = maxstock;
        this.reorderQty = reorderqty;
        this.weight = weight;
        this.description = description;
        this.barcode = barcode;
        this.brand = brand;
        // image is kept as imageUrl. The string is stored as given and is not loaded here.
        this.imageUrl = image;
        this.notes = notes;
        this.color = color;
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.volume = volume;
        this.quantity = qty;
        this.stock = stock;
        // open and close fill openingBalance and closingBalance. stock and quantity are separate
        // fields taken from stock and qty.
        this.openingBalance = open;
        this.closingBalance = close;
        this.buyPrice = bprice;
        this.sellPrice = sprice;
        // Prices and costs are binary Doubles, so derived sums such as 0.1 + 0.2 give
        // 0.30000000000000004.
        this.minPrice = minprice;
        this.maxPrice = maxprice;
        this.averageCost = avgCost;
        this.lastCost = lastCost;
        this.label = label;
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public Double getCost() {
        return cost;
    }

    public Double getWidth() {
        return width;
    }

    public Double getHeight() {
        return height;
    }

    public String getColor() {
        return color;
    }

    public String getUnit() {
        return unit;
    }

    public Double getTax() {
        return tax;
    }

    public Double getDepth() {
        return depth;
    }

    public Double getVolume() {
        return volume;
    }

    public String getDescription() {
        return description;
    }

    public Double getPrice() {
        return price;
    }

    public String getNotes() {
        return notes;
    }

    public Integer getRowId() {
        return rowId;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getBrand() {
        return brand;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Double getDiscount() {
        return discount;
    }

    public Double getQuantity() {
        return quantity;
    }

    public Double getStock() {
        return stock;
    }

    public Double getMinStock() {
        return minStock;
    }

    public Double getOpeningBalance() {
        return openingBalance;
    }

    public Double getClosingBalance() {
        return closingBalance;
    }

    public Double getMaxStock() {
        return maxStock;
    }

    public Double getBuyPrice() {
        return buyPrice;
    }

    public Double getSellPrice() {
        return sellPrice;
    }

    public Double getReorderQty() {
        return reorderQty;
    }

    public Double getMinPrice() {
        return minPrice;
    }

    public Double getMaxPrice() {
        return maxPrice;
    }

    public Double getWeight() {
        return weight;
    }

    public Double getAverageCost() {
        return averageCost;
    }

    public Double getLastCost() {
        return lastCost;
    }

    public String getCode() {
        return code;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getTag() {
        return tag;
    }

    public String getLabel() {
        return label;
    }
}
