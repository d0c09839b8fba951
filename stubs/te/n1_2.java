// Stand-in for Kotlin's kotlin.collections.MapsKt (mutableMapOf), under the shortened name the code imports.
package te;

import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class n1_2 {
    private n1_2() {
    }

    @SafeVarargs
    public static <K, V> Map<K, V> S(Pair<? extends K, ? extends V>... pairs) {
        return MapsKt.mutableMapOf(pairs);
    }
}
