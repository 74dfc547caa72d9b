/*
 * Holds display settings for the floating buoy as plain fields with matching getters and setters.
 * Getter and setter names mirror the snake_case field names.
 */
package com.calrarex.pay.pa.dto;

public class BuoyBean {
    /**
     * A long, so it can hold values beyond the int range.
     */
    private long show_second;
    /**
     * Marked deprecated, but still read by isNumber, so removing it changes that method's result.
     */
    @Deprecated
    private String show_type;
    private int message;
    private int account;
    private int gift;
    private int forum;
    private int customer;
    /**
     * Like the other int fields, this defaults to 0 when no value is set.
     */
    private int third_login_status;

    public long getShow_second() {
        return show_second;
    }

    public void setShow_second(long show_second) {
        this.show_second = show_second;
    }

    public String getShow_type() {
        return show_type;
    }

    public void setShow_type(String show_type) {
        this.show_type = show_type;
    }


    /**
     * Compares with the literal as the receiver, so a null show_type returns false instead of
     * throwing.
     */
    public boolean isNumber() {
        return "number".equals(show_type);
    }

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public int getAccount() {
        return account;
    }

    public void setAccount(int account) {
        this.account = account;
    }

    public int getGift() {
        return gift;
    }

    public void setGift(int gift) {
        this.gift = gift;
    }

    public int getForum() {
        return forum;
    }

    public void setForum(int forum) {
        this.forum = forum;
    }

    public int getCustomer() {
        return customer;
    }

    public void setCustomer(int customer) {
        this.customer = customer;
    }

    public int getThird_login_status() {
        return third_login_status;
    }

    public void setThird_login_status(int third_login_status) {
        this.third_login_status = third_login_status;
    }
}
