/*
 * Carries one purchase from the history list to its details screen. Only redeemed and
 * first_redeemed have setters, so these two flags are all that can change after parsing. The
 * parcel layout is six strings then two ints. writeToParcel and the Parcel constructor use the
 * same order, so a new field must be added to both in the same place.
 */
package de.belmevan.milebox.milebox2.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A purchase of the user; field names follow the JSON keys. first_redeemed is not sent by the
 * server: the list sets it on the first redeemed entry.
 */
public class History implements Parcelable {
    private String uid;
    private String code;
    private String product_name;
    private String product_description;
    private String product_image;
    private String purchased_at;
    private int redeemed;
    /**
     * A missing JSON key leaves this at 0, so only the entry the list flags carries 1.
     */
    private int first_redeemed;

    public String getUid() {
        return uid;
    }

    /**
     * The voucher code; may be null or empty.
     */
    public String getCode() {
        return code;
    }

    public String getProduct_name() {
        return product_name;
    }

    /**
     * HTML.
     */
    public String getProduct_description() {
        return product_description;
    }

    public String getProduct_image() {
        return product_image;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    public String getPurchased_at() {
        return purchased_at;
    }

    /**
     * 1 when redeemed, else 0.
     */
    public int getRedeemed() {
        return redeemed;
    }

    /**
     * Changes only this object. A History rebuilt from a parcel is a separate copy and does not
     * see the change.
     */
    public void setRedeemed(int redeemed) {
        this.redeemed = redeemed;
    }

    public int getFirst_redeemed() {
        return first_redeemed;
    }

    public void setFirst_redeemed(int first_redeemed) {
        this.first_redeemed = first_redeemed;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads them.
        dest.writeString(this.uid);
        dest.writeString(this.code);
        dest.writeString(this.product_name);
        dest.writeString(this.product_description);
        dest.writeString(this.product_image);
        dest.writeString(this.purchased_at);
        dest.writeInt(this.redeemed);
        dest.writeInt(this.first_redeemed);
    }

    public History() {
    }

    protected History(Parcel in) {
        this.uid = in.readString();
        this.code = in.readString();
        this.product_name = in.readString();
        this.product_description = in.readString();
        this.product_image = in.readString();
        this.purchased_at = in.readString();
        this.redeemed = in.readInt();
        this.first_redeemed = in.readInt();
    }

    /**
     * The platform reads this static CREATOR when it unparcels a History extra; createFromParcel
     * hands the parcel to the protected constructor.
     */
    public static final Parcelable.Creator<History> CREATOR = new Parcelable.Creator<History>() {
        public History createFromParcel(Parcel source) {
            return new History(source);
        }

        public History[] newArray(int size) {
            return new History[size];
        }
    };
}
