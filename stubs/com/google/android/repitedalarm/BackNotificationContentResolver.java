// Stand-in for an outside library's notification-back content (no registry serves it): a program
// carries it through a Parcel; it holds nothing that the app reads.
package com.google.android.repitedalarm;

import android.os.Parcel;
import android.os.Parcelable;

public class BackNotificationContentResolver implements Parcelable {
    protected BackNotificationContentResolver(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BackNotificationContentResolver> CREATOR = new Creator<BackNotificationContentResolver>() {
        @Override
        public BackNotificationContentResolver createFromParcel(Parcel in) {
            return new BackNotificationContentResolver(in);
        }

        @Override
        public BackNotificationContentResolver[] newArray(int size) {
            return new BackNotificationContentResolver[size];
        }
    };
}
