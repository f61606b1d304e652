/*
 * Builds the text to sign for each HTTP method and digests it according to the client type. The
 * text is the method name, path and query string joined by newlines; GET then ends with a newline,
 * while the other methods append the body after that newline. CLIENT_SQUWHATS uses HMAC-SHA256
 * keyed with signKey and then BytesEncoder. Every other client type uses the lower-cased MD5 of
 * the text and does not use the key.
 */
package com.torvetec.module.common.base.model.remote.net.security;

import com.cs.bd.commerce.util.encrypt.MD5;
import com.torvetec.module.common.base.model.remote.net.TorveTecRequestBuilder;
import com.torvetec.module.framework.util.log.Logger;

/**
 * 请求签名
 */
public class RequestSigner {

    /**
     * The digest choice must match the one the server applies for the same client type, or every
     * signature check fails.
     */
    private static String computeSignature(int clientType, String signKey, String toSign) {
        if (clientType == TorveTecRequestBuilder.CLIENT_SQUWHATS) {
            byte[] binData = HmacHelper.hmacOfStrings(signKey, toSign);
            return BytesEncoder.encode(binData);
        } else {
            return MD5.encode(toSign).toLowerCase();
        }
    }

    public static String signGet(int clientType, String signKey, String path, String queryString) {
        StringBuilder sb = new StringBuilder();
        // An empty query still keeps its line, so path "/p" gives "GET\n/p\n\n".
        sb.append("GET")
                .append('\n')
                .append(path)
                .append('\n')
                .append(queryString)
                .append('\n');
        return computeSignature(clientType, signKey, sb.toString());
    }

    /**
     * Path "/v1/x", query "a=1" and body "{}" give "POST\n/v1/x\na=1\n{}", with no trailing
     * newline.
     */
    public static String signPost(int clientType, String signKey, String path, String queryString, String requestBody) {
        StringBuilder sb = new StringBuilder();
        sb.append("POST")
                .append('\n')
                .append(path)
                .append('\n')
                .append(queryString)
                .append('\n')
                .append(requestBody);
        // Logs the full text to sign, including the request body, under the devtag tag.
        Logger.log("devtag", "postSign=" + sb.toString());
        return computeSignature(clientType, signKey, sb.toString());
    }

    public static String signPut(int clientType, String signKey, String path, String queryString, String requestBody) {
        StringBuilder sb = new StringBuilder();
        sb.append("PUT")
                .append('\n')
                .append(path)
                .append('\n')
                .append(queryString)
                .append('\n')
                .append(requestBody);
        return computeSignature(clientType, signKey, sb.toString());
    }

    /**
     * DELETE signs a body like POST and PUT; the builder passes an empty string when there is
     * none, which leaves the text ending in a newline.
     */
    public static String signDelete(int clientType, String signKey, String path, String queryString, String requestBody) {
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE")
                .append('\n')
                .append(path)
                .append('\n')
                .append(queryString)
                .append('\n')
                .append(requestBody);
        return computeSignature(clientType, signKey, sb.toString());
    }
}
