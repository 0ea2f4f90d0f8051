/*
 * Immutable value holder for one expense row: the constructor stores all nine values as given,
 * with no checks. Only five of them have getters; id, companyId, status and userName are read
 * through the public final fields.
 */
package app.data;

/** One expense: date, category (type), sub-category, state, remarks, user and amount. */
public final class Expense {
    public final Integer id;
    public final Integer companyId;
    public final String expenseDate;
    public final String expenseType;
    public final String subExpenseType;
    public final String status;
    public final String remarks;
    public final String userName;
    /**
     * Boxed Double, so it can be null; getAmount returns it unchanged, and a caller that unboxes a
     * null amount gets a NullPointerException.
     */
    public final Double amount;

    public Expense(Integer id, Integer companyId, String expenseDate, String expenseType, String subExpenseType,
                   String status, String remarks, String userName, Double amount) {
        this.id = id;
        this.companyId = companyId;
        this.expenseDate = expenseDate;
        this.expenseType = expenseType;
        this.subExpenseType = subExpenseType;
        this.status = status;
        this.remarks = remarks;
        this.userName = userName;
        this.amount = amount;
    }

    public String getExpenseType() {
        return expenseType;
    }

    public String getSubExpenseType() {
        return subExpenseType;
    }

    public String getExpenseDate() {
        return expenseDate;
    }

    public String getRemarks() {
        return remarks;
    }

    public Double getAmount() {
        return amount;
    }
}
