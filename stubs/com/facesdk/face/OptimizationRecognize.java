// Stand-in for the maker's on-device face SDK: the init listener type.
package com.facesdk.face;

public class OptimizationRecognize {

    /** Init listener: a = loaded, b = failed, each with a code. */
    public interface a_2 {
        void a(int code);

        void b(int code);
    }
}
