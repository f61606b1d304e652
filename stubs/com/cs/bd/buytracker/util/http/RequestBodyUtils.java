// Stand-in for the maker's buy-tracker SDK: reads an OkHttp request body as text and makes a JSON
// body from text.
package com.cs.bd.buytracker.util.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;

public class RequestBodyUtils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * "" for a null body.
     */
    public static String bodyToString(RequestBody body) throws IOException {
        if (body == null) {
            return "";
        }
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return buffer.readUtf8();
    }

    public static RequestBody createBody(String content) {
        return RequestBody.create(JSON, content);
    }
}
