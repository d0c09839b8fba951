// Stand-in for Kotlin's kotlin.TuplesKt (to), under the shortened name the code imports.
package re;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class u1_2 {
    private u1_2() {
    }

    public static <A, B> Pair<A, B> a(A first, B second) {
        return TuplesKt.to(first, second);
    }
}
