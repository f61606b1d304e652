package com.torvetec.module.common.base.model.remote.net.bean;

/**
 * Marks a class that is parsed from or written to server JSON with Gson.
 */
public interface IGsonBean {
}
