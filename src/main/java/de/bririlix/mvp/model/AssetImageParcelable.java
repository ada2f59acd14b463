/*
 * Parcelable list of image URLs. writeToParcel writes the list, and CREATOR reads it back through
 * the private constructor in the same order.
 */
package de.bririlix.mvp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An asset's images, by URL, to hand to the gallery.
 */
public class AssetImageParcelable implements Parcelable {

    private final List<String> images;

    /**
     * The list is kept as given, so later changes by the caller show through getImages.
     */
    public AssetImageParcelable(List<String> images) {
        this.images = images;
    }

    private AssetImageParcelable(Parcel in) {
        // readStringList fills an existing list, so the list is created first. This read must
        // match the writeStringList in writeToParcel.
        images = new ArrayList<>();
        in.readStringList(images);
    }

    public List<String> getImages() {
        return images;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(images);
    }

    public static final Creator<AssetImageParcelable> CREATOR = new Creator<AssetImageParcelable>() {
        @Override
        public AssetImageParcelable createFromParcel(Parcel in) {
            return new AssetImageParcelable(in);
        }

        @Override
        public AssetImageParcelable[] newArray(int size) {
            return new AssetImageParcelable[size];
        }
    };
}
