/*
 * Describes one row of the Room table "users": a local key Room generates, plus a person's name,
 * surname, uid and password date, the id, name, url and date of a plateform, and url_ext. Room
 * stores every field except pf_url_logo, which is marked @Ignore and so exists only in memory. The
 * three constructors each fill a different subset of fields, and any field a constructor skips
 * keeps its Java default of 0 or null.
 */
package fr.alsatec.pro.coprapro.model.entities;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "users")
public class User {

    //region ATTRIBUTES
    @PrimaryKey(autoGenerate = true)
    private int id;

    /**
     * Separate from id: id is the key Room generates, while internal_id is set only by the third
     * constructor or by its setter.
     */
    private int internal_id;

    private String name;

    private String surname;

    /**
     * Held as plain text; this class neither checks nor parses any date format.
     */
    private String passwordDate;

    private String uid;

    private int plateform_id;

    private String plateform_name;

    private String plateform_url;

    private String plateform_date;

    private String url_ext;

    /**
     * Not a column, so a value set here is lost once the row is read back from Room, and toString
     * leaves it out.
     */
    @Ignore
    private String pf_url_logo;
    //endregion

    //region CONSTRUCTEURS
    // Constructeur par défaut.
    public User (){}

    /**
     * Sets everything except id, internal_id and pf_url_logo. id stays 0, which Room's
     * autoGenerate treats as unset on insert, so a fresh key is assigned.
     */
    public User(String name, String surname, String passwordDate, String uid, int plateform_id, String plateform_name, String plateform_url, String plateform_date, String url_ext) {
        this.name = name;
        this.surname = surname;
        this.passwordDate = passwordDate;
        this.uid = uid;
        this.plateform_id = plateform_id;
        this.plateform_name = plateform_name;
        this.plateform_url = plateform_url;
        this.plateform_date = plateform_date;
        this.url_ext = url_ext;
    }

    /**
     * Fills only id, name and surname; every plateform field stays null or 0.
     */
    public User(int id, String name, String surname) {
        this.id = id;
        this.name = name;
        this.surname = surname;
    }

    /**
     * The argument order differs from the first constructor: plateform_id comes after
     * plateform_url. uid and plateform_date stay null and id stays 0, so an insert gets a
     * generated key.
     */
    public User(int internal_id, String name, String surname, String passwordDate, String plateform_name, String plateform_url, int plateform_id, String url_ext, String pf_url_logo) {
        this.internal_id = internal_id;
        this.name = name;
        this.surname = surname;
        this.passwordDate = passwordDate;
        this.plateform_id = plateform_id;
        this.plateform_name = plateform_name;
        this.plateform_url = plateform_url;
        this.url_ext = url_ext;
        this.pf_url_logo = pf_url_logo;
    }

    //endregion

    //region GETTER & SETTER

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getInternal_id() {
        return internal_id;
    }

    public void setInternal_id(int internal_id) {
        this.internal_id = internal_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getPasswordDate() {
        return passwordDate;
    }

    public void setPasswordDate(String passwordDate) {
        this.passwordDate = passwordDate;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getPlateform_id() {
        return plateform_id;
    }

    public void setPlateform_id(int plateform_id) {
        this.plateform_id = plateform_id;
    }

    public String getPlateform_name() {
        return plateform_name;
    }

    public void setPlateform_name(String plateform_name) {
        this.plateform_name = plateform_name;
    }

    public String getPlateform_url(){
        return plateform_url;
    }

    public void setPlateform_url(String plateform_url) {this.plateform_url = plateform_url; }

    public String getPlateform_date() {
        return plateform_date;
    }

    public void setPlateform_date(String plateform_date) {
        this.plateform_date = plateform_date;
    }

    public String getUrl_ext() {
        return url_ext;
    }

    public void setUrl_ext(String url_ext) {
        this.url_ext = url_ext;
    }

    public String getPf_url_logo() {
        return pf_url_logo;
    }

    public void setPf_url_logo(String pf_url_logo) {
        this.pf_url_logo = pf_url_logo;
    }

    @Override
    public String toString() {
        // Prints every stored column; pf_url_logo is left out because it is not persisted.
        return "User{" +
                "id=" + id +
                ", internal_id=" + internal_id +
                ", name='" + name + '\'' +
                ", surname='" + surname + '\'' +
                ", passwordDate='" + passwordDate + '\'' +
                ", uid='" + uid + '\'' +
                ", plateform_id=" + plateform_id +
                ", plateform_name='" + plateform_name + '\'' +
                ", plateform_url='" + plateform_url + '\'' +
                ", plateform_date='" + plateform_date + '\'' +
                ", url_ext='" + url_ext + '\'' +
                '}';
    }
    //endregion
}
