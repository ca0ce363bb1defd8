/*
 * Carries one order's fields as text through the order lists and into OrderDeliveryActivity. It
 * implements Serializable and every field is a String, so the whole object can go into an Intent
 * extra. The receiving screen reads it back with the same values.
 */
package in.shopview.shopviewseller.models;

import java.io.Serializable;

/**
 * One order of a store's order list (StoreOrderAdapter, ExpressOrderAdapter); passed whole to
 * OrderDeliveryActivity as "storeOrder".
 */
public class StoreOrder implements Serializable {

    /**
     * The fields carry no checks, so each getter returns exactly what its setter stored, or null
     * if it was never set.
     */
    private String order_id;
    /**
     * The invoice number is kept apart from order_id, and both are text.
     */
    private String invoice_no;
    private String currency_code;
    /**
     * The amount is text beside currency_code, and nothing here parses it, so formatting is left
     * to whichever screen shows it.
     */
    private String total_amount;
    private String status_name;
    private String customer_name;
    private String date_added;
    /**
     * order_type, schedule_date and schedule_time_slot are separate strings, and this class does
     * not tie the schedule to any order type.
     */
    private String order_type;
    private String schedule_date;
    private String schedule_time_slot;
    private String order_source;
    /**
     * customer_id and store_id travel inside the serialized object, so the screen that receives
     * the extra reads them from it as well.
     */
    private String customer_id;
    private String store_id;


    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getInvoice_no() {
        return invoice_no;
    }

    public void setInvoice_no(String invoice_no) {
        this.invoice_no = invoice_no;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public String getStatus_name() {
        return status_name;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getDate_added() {
        return date_added;
    }

    public void setDate_added(String date_added) {
        this.date_added = date_added;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getSchedule_date() {
        return schedule_date;
    }

    public void setSchedule_date(String schedule_date) {
        this.schedule_date = schedule_date;
    }

    public String getSchedule_time_slot() {
        return schedule_time_slot;
    }

    public void setSchedule_time_slot(String schedule_time_slot) {
        this.schedule_time_slot = schedule_time_slot;
    }

    public String getOrder_source() {
        return order_source;
    }

    public void setOrder_source(String order_source) {
        this.order_source = order_source;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }
}
