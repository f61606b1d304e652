/*
 * Holds base URLs for remote services; the first three can be overridden through JVM system
 * properties, and otherwise fall back to the values shown.
 */
package com.torvetec.module.common.base.model.remote.net;

public class ServerHosts {

    public static String lztHost = System.getProperty("lzt.host", "https://lzt.service.example");

    public static String graphicsHost = System.getProperty("face.host", "https://graphics.service.example");

    /**
     * Reads the same "face.host" property as graphicsHost, so setting it changes both hosts.
     */
    public static String faccoreHost = System.getProperty("face.host", "https://faccore.service.example");

    public static String cloudHost = "https://cloud-api.service.example";
}
