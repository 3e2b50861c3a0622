/*
 * Parcelable holding five strings, which are written to and read from a parcel as one string array
 * in a fixed order.
 */
package com.lantazo.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

public class SongsMetaData implements Parcelable{
    String part1, part2, part3, part4, part5;

    public SongsMetaData(Parcel in) {
        // The array length must be 5, matching the array writeToParcel writes; readStringArray
        // throws if the lengths differ.
        String[] data = new String[5];

        in.readStringArray(data);
        this.part1 = data[0];
        this.part2 = data[1];
        this.part3 = data[2];
        this.part4 = data[3];
        this.part5 = data[4];
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Positions 0 to 4 must match the order the Parcel constructor reads back.
        out.writeStringArray(new String[]{
                this.part1,
                this.part2,
                this.part3,
                this.part4,
                this.part5
        });
    }

    /**
     * Parcelable looks up this static CREATOR to rebuild instances and arrays.
     */
    public static final Creator<SongsMetaData> CREATOR = new Creator<SongsMetaData>() {
        @Override
        public SongsMetaData createFromParcel(Parcel source) {
            return new SongsMetaData(source);
        }

        @Override
        public SongsMetaData[] newArray(int size) {
            return new SongsMetaData[size];
        }
    };
}
