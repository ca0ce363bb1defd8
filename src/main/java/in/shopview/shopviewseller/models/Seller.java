/*
 * Maps one seller row of the ActiveAndroid table "Seller", where each annotated field is a column
 * of the same name. The getters and setters only read and write those fields.
 */
package in.shopview.shopviewseller.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * The signed-in seller, kept in the local database; the screens read the first row.
 */
@Table(name = "Seller")
public class Seller extends Model {

    /**
     * The seller's id as text; it is not the numeric row id that Model itself keeps.
     */
    @Column(name = "seller_id")
    private String seller_id;

    @Column(name = "seller_name")
    private String seller_name;

    @Column(name = "mobile")
    private String mobile;

    @Column(name = "email")
    private String email;

    /**
     * ActiveAndroid builds rows through this no-argument constructor when it loads them from the
     * table.
     */
    public Seller() {
        super();
    }

    public String getSeller_id() {
        return seller_id;
    }

    public void setSeller_id(String seller_id) {
        this.seller_id = seller_id;
    }

    public String getSeller_name() {
        return seller_name;
    }

    public void setSeller_name(String seller_name) {
        this.seller_name = seller_name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
