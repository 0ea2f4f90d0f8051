/*
 * Immutable holder of 30 invoice values: ids, receipt and customer codes, prices and totals,
 * payment details, dates held as strings, and a currency code. The constructor sets them once, and
 * they are read through public fields or plain getters. Amounts are stored as given, and no total
 * is derived from or checked against the others.
 */
package app.data;

public final class InvoiceRecord {
    /**
     * Integer and Double fields are boxed and may be null. A getter returns null as given, and
     * unboxing it throws NullPointerException.
     */
    public final Integer clientId;
    public final Integer invoiceNo;
    public final Integer orderId;
    public final Integer serviceId;
    public final String receiptNumber;
    public final String customerCode;
    public final String cardNumber;
    /**
     * Money values are binary Doubles, so adding 0.1 and 0.2 gives 0.30000000000000004. Sums need
     * rounding before they are shown or compared.
     */
    public final Double unitPrice;
    public final Double itemPrice;
    public final Double lineTotal;
    public final Double subTotal;
    public final Double grandTotal;
    public final String paymentMethod;
    public final String memo;
    public final Integer status;
    public final String reference;
    public final Double paidAmount;
    public final Double changeAmount;
    public final Double discountAmount;
    public final Double taxAmount;
    public final Double shippingFee;
    public final Double roundingAdjust;
    public final String dueDate;
    public final String issueDate;
    public final String postedDate;
    public final String voidReason;
    public final Double extraFee;
    public final String currencyCode;
    public final Double netAmount;
    public final Double grossAmount;

    /**
     * Parameters are assigned in the order the fields are declared, so callers must pass all 30
     * values by position. Swapping two arguments of the same type, such as two Doubles, still
     * compiles and is stored without any error.
     */
    public InvoiceRecord(Integer client_id, Integer invoice_id, Integer order_id, Integer service_id,
                         String receipt_number, String customer_code, String card_number,
                         Double unit_price, Double item_price, Double linetotal, Double subtotal,
                         Double grandtotal, String paymethod, String inv_memo, Integer status,
                         String reference, Double paidamount, Double changeamount, Double discount,
                         Double tax, Double shipping, Double rounding, String inv_date, String iss_date,
                         String posted_date, String void_reason, Double extra_chg, String currency,
                         Double net, Double gross) {

        this.clientId = client_id;
        // invoice_id is kept as invoiceNo.
        this.invoiceNo = invoice_id;
        this.orderId = order_id;
        this.serviceId = service_id;
        this.receiptNumber = receipt_number;
        this.customerCode = customer_code;
        this.cardNumber = card_number;
        this.unitPrice = unit_price;
        this.itemPrice = item_price;
        this.lineTotal = linetotal;
        this.subTotal = subtotal;
        this.grandTotal = grandtotal;
        this.paymentMethod = paymethod;
        this.memo = inv_memo;
        // status is an Integer code stored as given; nothing here interprets it.
        this.status = status;
        this.reference = reference;
        this.paidAmount = paidamount;
        this.changeAmount = changeamount;
        this.discountAmount = discount;
        this.taxAmount = tax;
        this.shippingFee = shipping;
        this.roundingAdjust = rounding;
        // Dates stay as unparsed strings, so no format is checked here. inv_date is stored as
        // dueDate and iss_date as issueDate.
        this.dueDate = inv_date;
        this.issueDate = iss_date;
        this.postedDate = posted_date;
        this.voidReason = void_reason;
        this.extraFee = extra_chg;
        this.currencyCode = currency;
        this.netAmount = net;
        this.grossAmount = gross;
    }

    public String getReference() {
        return reference;
    }

    public Double getUnitPrice() {
        return unitPrice;
    }

    public Double getNetAmount() {
        return netAmount;
    }

    public Double getGrossAmount() {
        return grossAmount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public Double getPaidAmount() {
        return paidAmount;
    }

    public String getReceiptNumber() {
        return receiptNumber;
    }

    public Integer getServiceId() {
        return serviceId;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public Double getChangeAmount() {
        return changeAmount;
    }

    public Double getDiscountAmount() {
        return discountAmount;
    }

    public Double getTaxAmount() {
        return taxAmount;
    }

    public Double getShippingFee() {
        return shippingFee;
    }

    public Double getRoundingAdjust() {
        return roundingAdjust;
    }

    public Double getSubTotal() {
        return subTotal;
    }

    public Double getItemPrice() {
        return itemPrice;
    }

    public Integer getClientId() {
        return clientId;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public String getMemo() {
        return memo;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public Integer getStatus() {
        return status;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public Double getGrandTotal() {
        return grandTotal;
    }

    public Double getLineTotal() {
        return lineTotal;
    }
}
