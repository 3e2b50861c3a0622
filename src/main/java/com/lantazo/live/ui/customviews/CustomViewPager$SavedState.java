/*
 * Holds a pager's current position and its adapter's saved Parcelable across a view-state save and
 * restore. writeToParcel writes position and then adapterState after the superclass state, and the
 * parcel constructor reads them back in that same order, so the two must change together. CREATOR
 * supports creation with or without a class loader; the loader-less path passes null, which is
 * then replaced by this class's loader.
 */
package com.lantazo.live.ui.customviews;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

public class CustomViewPager$SavedState extends AbsSavedState {
    int position;
    Parcelable adapterState;

    CustomViewPager$SavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        // A loader is needed so readParcelable can resolve the adapter state's class.
        if (loader == null) {
            loader = CustomViewPager$SavedState.class.getClassLoader();
        }
        position = source.readInt();
        adapterState = source.readParcelable(loader);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(position);
        out.writeParcelable(adapterState, flags);
    }

    @Override
    public String toString() {
        // The label printed here is the fixed text "FragmentPager.SavedState", not this class's
        // name.
        return "FragmentPager.SavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " position=" + position + "}";
    }

    public static final Parcelable.Creator<CustomViewPager$SavedState> CREATOR
            = new Parcelable.ClassLoaderCreator<CustomViewPager$SavedState>() {
        @Override
        public CustomViewPager$SavedState createFromParcel(Parcel in, ClassLoader loader) {
            return new CustomViewPager$SavedState(in, loader);
        }

        @Override
        public CustomViewPager$SavedState createFromParcel(Parcel in) {
            return new CustomViewPager$SavedState(in, null);
        }

        @Override
        public CustomViewPager$SavedState[] newArray(int size) {
            return new CustomViewPager$SavedState[size];
        }
    };
}
