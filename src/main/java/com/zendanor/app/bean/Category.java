/*
 * Read-only pair of a category's id and name; the id is boxed and may be null.
 */
package com.zendanor.app.bean;

/**
 * A product category of /webapp/category/list; field names are the JSON keys.
 */
public class Category {

    private Integer cId;
    private String cName;

    public Integer getcId() {
        return cId;
    }

    public String getcName() {
        return cName;
    }
}
