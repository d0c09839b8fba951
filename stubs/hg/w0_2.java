// Stand-in for Kotlin's kotlin.text.StringsKt (take), under the shortened name the code imports.
package hg;

import kotlin.text.StringsKt;

public final class w0_2 {
    private w0_2() {
    }

    public static String A9(String text, int n) {
        return StringsKt.take(text, n);
    }
}
