/*
 * Plain holder of a delivery address: a contact name and phone, the region parts province, city
 * and area, the address lines, a code, and two flags. isDefault marks the default address and
 * choose is the on-screen selection; both start false. Every field has a getter and a setter, so
 * one object can be parsed, edited on a form and passed on again.
 */
package com.zendanor.app.bean;

/**
 * A delivery address; saved as JSON in the preferences and handed between screens.
 */
public class Address {

    /**
     * Boxed, so an address may carry no id, unlike the flags, which are always true or false.
     */
    private Integer id;
    private String name;
    private String tel;
    private String province;
    private String city;
    private String area;
    private String address;
    private String detail;
    private String code;
    private boolean isDefault;
    private boolean choose;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Sets only this address; nothing here clears the default flag of other addresses.
     */
    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
