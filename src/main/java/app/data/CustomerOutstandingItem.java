package app.data;

/** A customer with contact details and outstanding balance (register STOCK). */
public final class CustomerOutstandingItem {
    public final Integer id;
    public final String code;
    public final String name;
    public final String address;
    public final String mobile1;
    public final String mobile2;
    public final String mobile3;
    public final String email;
    public final Double balance;

    public CustomerOutstandingItem(Integer id, String code, String name, String address, String mobile1,
                                   String mobile2, String mobile3, String email, Double balance) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.address = address;
        this.mobile1 = mobile1;
        this.mobile2 = mobile2;
        this.mobile3 = mobile3;
        this.email = email;
        this.balance = balance;
    }

    /** A blank address reads "(Address)", as on the other customer rows. */
    public String getAddress() {
        return "".equals(address) ? "(Address)" : address;
    }
}
