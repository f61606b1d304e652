/*
 * Holds one mould's urls, height-to-width ratio and VIP flags, and writes them to and reads them
 * from a Parcel field by field.
 */
package com.torvetec.module.figureedit.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A figure mould as the content server lists it. ratio is height divided by width.
 */
public class MouldBean implements Parcelable {
    public int id;
    public String downloadUrl;
    public String previewUrl;
    public String coverUrl;
    public String gifUrl = "";
    /**
     * Default value; ContentToMouldMapper never sets a ratio, so moulds built there keep this one.
     */
    public float ratio = 1.355F;
    /**
     * vip marks a charged mould; vipRequired says whether the current user still has to unlock it,
     * and MouldVipMapper clears it for VIP users.
     */
    public boolean vip;
    public boolean vipRequired;

    public MouldBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, so any field added or moved must change
     * both methods.
     */
    protected MouldBean(Parcel in) {
        id = in.readInt();
        downloadUrl = in.readString();
        previewUrl = in.readString();
        coverUrl = in.readString();
        gifUrl = in.readString();
        ratio = in.readFloat();
        vip = in.readByte() != 0;
        vipRequired = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(downloadUrl);
        dest.writeString(previewUrl);
        dest.writeString(coverUrl);
        dest.writeString(gifUrl);
        dest.writeFloat(ratio);
        dest.writeByte((byte) (vip ? 1 : 0));
        dest.writeByte((byte) (vipRequired ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MouldBean> CREATOR = new Creator<MouldBean>() {
        @Override
        public MouldBean createFromParcel(Parcel in) {
            return new MouldBean(in);
        }

        @Override
        public MouldBean[] newArray(int size) {
            return new MouldBean[size];
        }
    };
}
