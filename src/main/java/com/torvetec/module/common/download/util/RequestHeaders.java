package com.torvetec.module.common.download.util;

import java.util.List;

/**
 * Extra request headers sent with each download request.
 */
public class RequestHeaders {
    public List<Header> headers;

    public static class Header {
        public String name;
        public String value;
    }
}
