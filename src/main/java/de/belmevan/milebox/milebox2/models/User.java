package de.belmevan.milebox.milebox2.models;

import java.io.Serializable;

/**
 * The signed-in profile, as the server sends it under "profile"; field names follow the JSON
 * keys. Serializable so UserManager can write it to the cache file.
 */
public class User implements Serializable {
    /**
     * Has no serialVersionUID, so Java computes one from the fields. Changing a field makes a file
     * written earlier fail to read back.
     */
    private String uid;
    private String name;
    private String surname;
    private String email;
    private String image;
    private String birthday;
    private int gender;
    private String car_brand;
    private String car_model;
    private int balance;
    /**
     * float, while both security indexes are double.
     */
    private float distance;
    private double security_index;
    private double monthly_security_index;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Image URL; may be null or empty.
     */
    public String getImage() {
        return image;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    public String getBirthday() {
        return birthday;
    }

    /**
     * 1 male, 2 female.
     */
    public int getGender() {
        return gender;
    }

    public String getCarBrand() {
        return car_brand;
    }

    public String getCarModel() {
        return car_model;
    }

    public int getBalance() {
        return balance;
    }

    /**
     * The only setter; every other field changes only when a new profile is parsed.
     */
    public void setBalance(int balance) {
        this.balance = balance;
    }

    /**
     * Kilometres driven.
     */
    public float getDistance() {
        return distance;
    }

    /**
     * A fraction from 0 to 1, all time.
     */
    public double getSecurity_index() {
        return security_index;
    }

    /**
     * A fraction from 0 to 1, this month.
     */
    public double getMonthly_security_index() {
        return monthly_security_index;
    }
}
