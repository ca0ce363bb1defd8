/*
 * Holds one delivery slot as text fields. It can be built empty and filled by the setters, or
 * filled at once by the five-argument constructor.
 */
package in.shopview.shopviewseller.models;

/**
 * A delivery time slot, "HH:mm" to "HH:mm"; status "ON" marks an active slot.
 */
public class TimeSlot {

    private String time_slot_id;
    private String start_time;
    private String end_time;
    private String status;
    private String off_end_date;

    /**
     * Leaves every field null until the setters run.
     */
    public TimeSlot() {
    }

    /**
     * The arguments go to the fields in this order. All five are strings, so passing start_time
     * and end_time the wrong way round still compiles and goes unnoticed here.
     */
    public TimeSlot(String time_slot_id, String start_time, String end_time, String status, String off_end_date) {
        this.time_slot_id = time_slot_id;
        this.start_time = start_time;
        this.end_time = end_time;
        this.status = status;
        this.off_end_date = off_end_date;
    }

    public void setTime_slot_id(String time_slot_id) {
        this.time_slot_id = time_slot_id;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Like time_slot_id, this field is only written here, and no getter reads it.
     */
    public void setOff_end_date(String off_end_date) {
        this.off_end_date = off_end_date;
    }
}
