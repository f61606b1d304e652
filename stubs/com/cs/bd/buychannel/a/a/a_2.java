// Stand-in for the maker's buy-channel SDK: the obfuscated buy-channel bean that BuyChannelProxy
// reads (a() buyer, b() channel code, c() channel, d() campaign).
package com.cs.bd.buychannel.a.a;

public class a_2 {
    private final boolean buyer;
    private final int code;
    private final String channel;
    private final String campaign;

    public a_2(boolean buyer, int code, String channel, String campaign) {
        this.buyer = buyer;
        this.code = code;
        this.channel = channel;
        this.campaign = campaign;
    }

    public boolean a() {
        return buyer;
    }

    public int b() {
        return code;
    }

    public String c() {
        return channel;
    }

    public String d() {
        return campaign;
    }
}
