// Stand-in for Kotlin's kotlin.sequences.SequencesKt (filter), under the shortened name the code imports.
package eg;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class k0_2 {
    private k0_2() {
    }

    public static <T> Sequence<T> P0(Sequence<? extends T> sequence, Function1<? super T, Boolean> predicate) {
        return SequencesKt.filter(sequence, predicate);
    }
}
