// Stand-in for Kotlin's kotlin.collections.CollectionsKt (asSequence), under the shortened name the code imports.
package te;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;

public final class r0_2 {
    private r0_2() {
    }

    public static <T> Sequence<T> E1(Iterable<? extends T> iterable) {
        return CollectionsKt.asSequence(iterable);
    }
}
