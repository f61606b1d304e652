// Stand-in for the maker's OkHttp add-on: response bodies kept as files under a directory, one
// file per cache key, with the time they were stored.
package okhttp3;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class MCache {
    private final File directory;

    private MCache(File directory) {
        this.directory = directory;
        directory.mkdirs();
    }

    public static MCache get(File directory) {
        return new MCache(directory);
    }

    private File fileOf(String key) {
        return new File(directory, Integer.toHexString(String.valueOf(key).hashCode()));
    }

    /**
     * The stored response for the key if it is younger than maxAgeMs, else null.
     */
    public synchronized Response read(Request request, String key, long maxAgeMs) {
        File file = fileOf(key);
        if (!file.isFile() || System.currentTimeMillis() - file.lastModified() > maxAgeMs) {
            return null;
        }
        try {
            byte[] body = Files.readAllBytes(file.toPath());
            return new Response.Builder()
                    .request(request)
                    .protocol(Protocol.HTTP_1_1)
                    .code(200)
                    .message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), body))
                    .build();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Stores the body and hands back a response with the same body.
     */
    public synchronized Response write(String key, Response response) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            return response;
        }
        MediaType type = body.contentType();
        byte[] bytes = body.bytes();
        Files.write(fileOf(key).toPath(), bytes);
        return response.newBuilder().body(ResponseBody.create(type, bytes)).build();
    }
}
