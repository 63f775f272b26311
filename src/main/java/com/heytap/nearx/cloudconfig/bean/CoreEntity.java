/*
 * Holds one stored row as a long id plus twenty string columns. Values are set only through the
 * two constructors and read through getters, since the class has no setters.
 */
package com.heytap.nearx.cloudconfig.bean;

/**
 * One row of a database config: twenty text columns, data1 to data20.
 */
public final class CoreEntity {
    public static final String TABLE = "CoreEntity";

    /**
     * Stays 0 when the no-argument constructor is used.
     */
    private long _id;
    /**
     * Every column starts as an empty string, so a row built with the no-argument constructor
     * returns "" rather than null from each getter.
     */
    private String data1 = "";
    private String data2 = "";
    private String data3 = "";
    private String data4 = "";
    private String data5 = "";
    private String data6 = "";
    private String data7 = "";
    private String data8 = "";
    private String data9 = "";
    private String data10 = "";
    private String data11 = "";
    private String data12 = "";
    private String data13 = "";
    private String data14 = "";
    private String data15 = "";
    private String data16 = "";
    private String data17 = "";
    private String data18 = "";
    private String data19 = "";
    private String data20 = "";

    /**
     * Gives a row with id 0 and all twenty columns empty.
     */
    public CoreEntity() {
    }

    /**
     * Stores the id and the columns exactly as passed, in order data1 to data20. Unlike the field
     * defaults, a null argument is kept as null, so getters of a row built here may return null.
     */
    public CoreEntity(long id, String data1, String data2, String data3, String data4, String data5, String data6, String data7, String data8, String data9, String data10, String data11, String data12, String data13, String data14, String data15, String data16, String data17, String data18, String data19, String data20) {
        this._id = id;
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
        this.data4 = data4;
        this.data5 = data5;
        this.data6 = data6;
        this.data7 = data7;
        this.data8 = data8;
        this.data9 = data9;
        this.data10 = data10;
        this.data11 = data11;
        this.data12 = data12;
        this.data13 = data13;
        this.data14 = data14;
        this.data15 = data15;
        this.data16 = data16;
        this.data17 = data17;
        this.data18 = data18;
        this.data19 = data19;
        this.data20 = data20;
    }

    /**
     * The getter is named getId, although it reads the _id field.
     */
    public long getId() {
        return _id;
    }

    public String getData1() {
        return data1;
    }

    public String getData2() {
        return data2;
    }

    public String getData3() {
        return data3;
    }

    public String getData4() {
        return data4;
    }

    public String getData5() {
        return data5;
    }

    public String getData6() {
        return data6;
    }

    public String getData7() {
        return data7;
    }

    public String getData8() {
        return data8;
    }

    public String getData9() {
        return data9;
    }

    public String getData10() {
        return data10;
    }

    public String getData11() {
        return data11;
    }

    public String getData12() {
        return data12;
    }

    public String getData13() {
        return data13;
    }

    public String getData14() {
        return data14;
    }

    public String getData15() {
        return data15;
    }

    public String getData16() {
        return data16;
    }

    public String getData17() {
        return data17;
    }

    public String getData18() {
        return data18;
    }

    public String getData19() {
        return data19;
    }

    public String getData20() {
        return data20;
    }
}
