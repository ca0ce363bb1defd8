package in.shopview.shopviewseller.models;

/**
 * One message of a chat thread (a complaint's replies, the mock conversation). message_type is
 * "Sender" or "Receiver" and picks the row layout; message_content_type is "text" or "image".
 * Two messages with the same message_id are the same message, so a thread loaded again does not
 * list a reply twice.
 */
public class Message {

    private String message_id;
    /**
     * The text fields start empty rather than null. Only message_id stays null until set.
     */
    private String message_content = "";
    private String message_date = "";
    private String message_sender_name = "";
    private String message_type = "";
    private String message_content_type = "";
    private String image_url = "";

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getMessage_content() {
        return message_content;
    }

    public void setMessage_content(String message_content) {
        this.message_content = message_content;
    }

    public String getMessage_date() {
        return message_date;
    }

    public void setMessage_date(String message_date) {
        this.message_date = message_date;
    }

    public String getMessage_sender_name() {
        return message_sender_name;
    }

    public void setMessage_sender_name(String message_sender_name) {
        this.message_sender_name = message_sender_name;
    }

    public String getMessage_type() {
        return message_type;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public String getMessage_content_type() {
        return message_content_type;
    }

    public void setMessage_content_type(String message_content_type) {
        this.message_content_type = message_content_type;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // A message without an id equals only itself. Such messages are never deduplicated, even
        // when their content matches.
        if (!(o instanceof Message) || message_id == null)
            return false;
        return message_id.equals(((Message) o).message_id);
    }

    @Override
    public int hashCode() {
        // This matches equals. An id-less message uses its identity hash, so it cannot collide
        // with another message's id hash by rule.
        return message_id == null ? System.identityHashCode(this) : message_id.hashCode();
    }
}
