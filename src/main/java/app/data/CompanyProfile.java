/*
 * Immutable holder of 32 values covering contact details, location, rates, amounts and bank
 * details. The constructor sets them all once, and they can be read through public final fields or
 * through getters. getAddress is the only getter that changes its value; every other getter
 * returns its field as stored.
 */
package app.data;

public final class CompanyProfile {
    /**
     * The Integer and Double fields are boxed and may be null. A getter returns that null as
     * given, and unboxing it into int or double throws NullPointerException.
     */
    public final Integer companyId;
    public final Integer userId;
    public final String title;
    public final Integer storeId;
    public final String email;
    public final String phone;
    public final Integer branchId;
    public final Integer rank;
    public final String code;
    public final String city;
    public final String country;
    public final Integer zipCode;
    public final String state;
    public final String street;
    public final Integer sortOrder;
    public final String fax;
    public final String website;
    public final String address;
    public final String region;
    public final String district;
    public final String mobile;
    public final String landline;
    public final Integer pageCount;
    public final Double latitude;
    public final Double longitude;
    public final String logoUrl;
    /**
     * Rates and amounts are stored exactly as passed. Nothing here rounds them or checks their
     * range, so null or negative values are kept too.
     */
    public final Double discountRate;
    public final Double taxRate;
    public final Double totalAmount;
    public final Double balance;
    public final String bankName;
    public final String bankAccount;
    /**
     * Arguments are assigned by position, in the same order the fields are declared. Adding a
     * field therefore means adding a parameter at the matching place and updating every caller.
     */
    public CompanyProfile(Integer company_id, Integer user_id,
                             String title, Integer store_id, String email,
                             String phone, Integer branch_id, Integer rank,
                             String code, String city, String country, Integer zip_code,
                             String state, String street, Integer sort_order, String fax,
                             String website, String address, String region, String district,
                             String mobile, String landline, Integer pagecount, Double lat,
                             Double lng, String logo, Double discount, Double tax,
                             Double total, Double balance, String bank_name, String bank_acc) {

        this.companyId = company_id;
        this.userId = user_id;
        this.title = title;
        this.storeId = store_id;
        this.email = email;
        this.phone = phone;
        this.branchId = branch_id;
        this.rank = rank;
        this.code = code;
        this.city = city;
        this.country = country;
        this.zipCode = zip_code;
        this.state = state;
        this.street = street;
        this.sortOrder = sort_order;
        this.fax = fax;
        this.website = website;
        this.address = address;
        this.region = region;
        this.district = district;
        this.mobile = mobile;
        this.landline = landline;
        // Some parameter names differ from the fields they fill: pagecount fills pageCount, lat
        // and lng fill latitude and longitude, and logo fills logoUrl.
        this.pageCount = pagecount;
        this.latitude = lat;
        this.longitude = lng;
        this.logoUrl = logo;
        this.discountRate = discount;
        this.taxRate = tax;
        this.totalAmount = total;
        this.balance = balance;
        this.bankName = bank_name;
        this.bankAccount = bank_acc;
    }
    /**
     * The placeholder "(Address)" is used only for an exact empty string. "" gives "(Address)", "
     * " is returned as it is, and null is returned as null because "".equals(null) is false.
     */
    public String getAddress() {
        String add;
        if ("".equals(address)) {
            add = "(Address)";
        } else {
            add = address;
        }
        return add;
    }

    public String getPhone() {
        return phone;
    }

    public Integer getRank() {
        return rank;
    }

    public String getState() {
        return state;
    }

    public Integer getZipCode() {
        return zipCode;
    }

    public String getStreet() {
        return street;
    }

    public Double getDiscountRate() {
        return discountRate;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getFax() {
        return fax;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public String getWebsite() {
        return website;
    }

    public String getLandline() {
        return landline;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public Integer getPageCount() {
        return pageCount;
    }

    public String getRegion() {
        return region;
    }

    public String getDistrict() {
        return district;
    }

    public String getMobile() {
        return mobile;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public String getBankName() {
        return bankName;
    }

    public String getTitle() {
        return title;
    }

    public Integer getStoreId() {
        return storeId;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public String getCode() {
        return code;
    }

    public Integer getCompanyId() {
        return companyId;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public Integer getBranchId() {
        return branchId;
    }
}
