// Stand-in for the maker's buy-tracker SDK: the obfuscated init parameters (f_2) and their
// builder (f_2.a_2) and app key/secret (f_2.b) that BuyChannelProxy builds.
package com.cs.bd.buytracker;

public class f_2 {
    final int productId;
    final String packageName;
    final Runnable onInit;
    final int channel;
    final boolean debug;
    final b appKey;

    private f_2(a_2 builder) {
        productId = builder.productId;
        packageName = builder.packageName;
        onInit = builder.onInit;
        channel = builder.channel;
        debug = builder.debug;
        appKey = builder.appKey;
    }

    public static class a_2 {
        private final int productId;
        private final String packageName;
        private final Runnable onInit;
        private int channel;
        private boolean debug;
        private b appKey;

        public a_2(int productId, String packageName, Runnable onInit) {
            this.productId = productId;
            this.packageName = packageName;
            this.onInit = onInit;
        }

        public a_2 a(int channel) {
            this.channel = channel;
            return this;
        }

        public a_2 a(boolean debug) {
            this.debug = debug;
            return this;
        }

        public a_2 a(b appKey) {
            this.appKey = appKey;
            return this;
        }

        public f_2 a() {
            return new f_2(this);
        }
    }

    public static class b {
        final String key;
        final String secret;

        public b(String key, String secret) {
            this.key = key;
            this.secret = secret;
        }
    }
}
