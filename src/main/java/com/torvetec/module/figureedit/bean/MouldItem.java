package com.torvetec.module.figureedit.bean;

import com.torvetec.module.figureedit.repository.MouldDownloader;

/**
 * A mould in a list: available when it needs no VIP or has been unlocked. Its pictures are the
 * files unzipped from its download.
 */
public class MouldItem {
    public final MouldBean mould;
    private boolean unlocked;

    public MouldItem(MouldBean mould) {
        this.mould = mould;
    }

    public boolean isAvailable() {
        return unlocked || !mould.vipRequired;
    }

    public void unlock() {
        unlocked = true;
    }

    public int getMouldId() {
        return mould.id;
    }

    public String getDownloadUrl() {
        return mould.downloadUrl;
    }

    public String getCoverPath() {
        return MouldDownloader.getMouldFile(mould.downloadUrl, MouldDownloader.BACKGROUND);
    }

    public String getSecondPath() {
        return MouldDownloader.getMouldFile(mould.downloadUrl, MouldDownloader.FOREGROUND);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MouldItem && ((MouldItem) o).getMouldId() == getMouldId();
    }

    @Override
    public int hashCode() {
        return getMouldId();
    }
}
