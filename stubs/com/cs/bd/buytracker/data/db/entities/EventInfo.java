// Stand-in for the maker's buy-tracker SDK: a stored event; the id is set once it is stored.
package com.cs.bd.buytracker.data.db.entities;

import com.cs.bd.buytracker.data.http.model.vrf.Event;

public class EventInfo {
    private Long id;
    private final String type;
    private final long timestamp;
    private final String[] params;
    private boolean delayed;

    public EventInfo(Event event) {
        this(event.getName(), event.getTimestamp(), event.getParams());
    }

    public EventInfo(String type, long timestamp, String[] params) {
        this.type = type;
        this.timestamp = timestamp;
        this.params = params;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String[] getParams() {
        return params;
    }

    public boolean isDelayed() {
        return delayed;
    }

    public void setIsDelayed(boolean delayed) {
        this.delayed = delayed;
    }
}
