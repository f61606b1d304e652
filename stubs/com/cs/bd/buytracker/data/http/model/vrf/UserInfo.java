// Stand-in for the maker's buy-tracker SDK: the user's attribution as the host answers it. a()
// and d() are the obfuscated names BuyChannelProxy reads status and campaign by.
package com.cs.bd.buytracker.data.http.model.vrf;

public class UserInfo {
    private int status;
    private String campaign;
    private String channel;
    private boolean verified;
    private int code;
    private String message;
    private String token;

    public int getStatus() {
        return status;
    }

    public String getCampaign() {
        return campaign;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isVerified() {
        return verified;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }

    public int a() {
        return status;
    }

    public String d() {
        return campaign;
    }

    @Override
    public String toString() {
        return "UserInfo{status=" + status + ", campaign=" + campaign + ", channel=" + channel
                + ", verified=" + verified + ", code=" + code + ", message=" + message + "}";
    }
}
