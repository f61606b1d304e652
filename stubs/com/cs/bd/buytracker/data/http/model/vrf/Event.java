// Stand-in for the maker's buy-tracker SDK: an attribution event (name, time, parameters), handed
// through a broadcast to the event uploader.
package com.cs.bd.buytracker.data.http.model.vrf;

import android.os.Parcel;
import android.os.Parcelable;

public class Event implements Parcelable {
    private final String name;
    private final long timestamp;
    private final String[] params;

    private Event(String name, long timestamp, String[] params) {
        this.name = name;
        this.timestamp = timestamp;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String[] getParams() {
        return params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(timestamp);
        dest.writeStringArray(params);
    }

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in.readString(), in.readLong(), in.createStringArray());
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    public static class Builder {
        private final String name;
        private long timestamp = System.currentTimeMillis();
        private String[] params;

        public Builder(String name) {
            this.name = name;
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setParams(String[] params) {
            this.params = params;
            return this;
        }

        public Event build() {
            return new Event(name, timestamp, params);
        }
    }
}
