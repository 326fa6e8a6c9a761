package de.belmevan.milebox.milebox2.models;

/**
 * A reward that points can buy; field names follow the JSON keys.
 */
public class Product {
    /**
     * No setters. Values come only from the JSON, with null or 0 for missing keys.
     */
    private String uid;
    private String name;
    private String description;
    private String image;
    /**
     * Kept as text; parse it with the same pattern before comparing dates.
     */
    private String valid_until;
    private int price;
    private int special;
    private int type;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    public String getValid_until() {
        return valid_until;
    }

    /**
     * In points.
     */
    public int getPrice() {
        return price;
    }

    /**
     * 1 marks a special offer.
     */
    public int getSpecial() {
        return special;
    }

    /**
     * One of MBConstants.REWARD: 0 product, 1 voucher, 2 raffle ticket.
     */
    public int getType() {
        return type;
    }
}
