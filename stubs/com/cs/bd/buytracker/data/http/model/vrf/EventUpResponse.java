// Stand-in for the maker's buy-tracker SDK: the host's answer to an event upload; error code 0
// means accepted.
package com.cs.bd.buytracker.data.http.model.vrf;

import com.google.gson.annotations.SerializedName;

public class EventUpResponse {
    @SerializedName("error_code")
    private int errorCode = -1;
    @SerializedName("error_message")
    private String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
