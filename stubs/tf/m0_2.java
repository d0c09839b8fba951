// Stand-in for Kotlin's kotlin.jvm.internal.Intrinsics (areEqual), under the shortened name the code imports.
package tf;

import kotlin.jvm.internal.Intrinsics;

public final class m0_2 {
    private m0_2() {
    }

    public static boolean g(Object a, Object b) {
        return Intrinsics.areEqual(a, b);
    }
}
