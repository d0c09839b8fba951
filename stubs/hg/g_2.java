// Stand-in for Kotlin's kotlin.text.Charsets (UTF_8), under the shortened name the code imports.
package hg;

import java.nio.charset.Charset;
import kotlin.text.Charsets;

public final class g_2 {
    public static final Charset b = Charsets.UTF_8;

    private g_2() {
    }
}
