/*
 * Maps a notification to the ActiveAndroid table "Notification": each @Column field is stored in a
 * column of the same name, and the inherited Model supplies its own row id together with save,
 * load and delete. The class declares no constructor, so the implicit no-argument one is used when
 * rows are loaded.
 */
package in.shopview.shopviewseller.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A push notification received on this device, kept in the local database.
 */
@Table(name = "Notification")
public class Notification extends Model {

    /**
     * This column is separate from the row id that Model manages; it has a setter but no getter
     * here.
     */
    @Column(name = "notification_id")
    private String notification_id;

    @Column(name = "notification_title")
    private String notification_title;

    @Column(name = "notification_text")
    private String notification_text;

    @Column(name = "notification_time")
    private String notification_time;

    /**
     * Stores a path string only; the image itself is not kept in the database.
     */
    @Column(name = "image_path")
    private String image_path;

    public void setNotification_id(String notification_id) {
        this.notification_id = notification_id;
    }

    public String getNotification_title() {
        return notification_title;
    }

    public void setNotification_title(String notification_title) {
        this.notification_title = notification_title;
    }

    public String getNotification_text() {
        return notification_text;
    }

    public void setNotification_text(String notification_text) {
        this.notification_text = notification_text;
    }

    public String getNotification_time() {
        return notification_time;
    }

    public void setNotification_time(String notification_time) {
        this.notification_time = notification_time;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }
}
