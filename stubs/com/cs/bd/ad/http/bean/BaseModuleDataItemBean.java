// Stand-in for the maker's ad SDK config item of an ad module (normally served by its config server).
package com.cs.bd.ad.http.bean;

public class BaseModuleDataItemBean {
    private int moduleId;
    private int virtualModuleId;
    private int advDataSource;
    private int onlineAdvType;
    private String adId;
    private long singleOvertime;
    private String ecpm = "0";

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getVirtualModuleId() {
        return virtualModuleId;
    }

    public void setVirtualModuleId(int virtualModuleId) {
        this.virtualModuleId = virtualModuleId;
    }

    public int getAdvDataSource() {
        return advDataSource;
    }

    public void setAdvDataSource(int advDataSource) {
        this.advDataSource = advDataSource;
    }

    public int getOnlineAdvType() {
        return onlineAdvType;
    }

    public void setOnlineAdvType(int onlineAdvType) {
        this.onlineAdvType = onlineAdvType;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getEcpm() {
        return ecpm;
    }

    public void setEcpm(String ecpm) {
        this.ecpm = ecpm;
    }

    public long getSingleOvertime() {
        return singleOvertime;
    }

    public void setSingleOvertime(long singleOvertime) {
        this.singleOvertime = singleOvertime;
    }
}
