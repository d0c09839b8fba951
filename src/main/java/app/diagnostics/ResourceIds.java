/*
 * Groups integer identifiers into nested holder classes by kind (layouts, menu, drawables,
 * animator, styles, dimensions and strings) so other code can refer to each value by a field name
 * instead of a raw hex literal. The classes hold only static fields and no methods, so there is no
 * call order and no shared state beyond the fields themselves. Every field is public, static and
 * not final, so any code can reassign it at run time. Because none is a compile-time constant,
 * none can serve as a switch case label.
 */
package app.diagnostics;

/**
 * Acts only as a namespace: each nested class holds the identifiers of one kind, read as
 * ResourceIds.Kind.fieldName, and neither the outer class nor any nested class has methods or
 * instance state.
 */
public final class ResourceIds {

    /**
     * Three layout identifiers with consecutive values in ascending order, so their numeric order
     * matches their letter order A, B, C.
     */
    public static final class Layout {
        public static int layoutIdA = 0x7f0d0000;
        public static int layoutIdB = 0x7f0d0001;
        public static int layoutIdC = 0x7f0d0002;
    }

    /**
     * A single menu identifier.
     */
    public static final class Menu {
        public static int menuIdA = 0x7f0e0000;
    }

    /**
     * Two drawable identifiers whose values are not adjacent, so stepping from drawableIdA by one
     * does not reach drawableIdB and each must be read by name.
     */
    public static final class Drawable {
        public static int drawableIdA = 0x7f1000b2;
        public static int drawableIdB = 0x7f1000b4;
    }

    /**
     * A single animator identifier.
     */
    public static final class Animator {
        public static int animatorId = 0x7f05003d;
    }

    /**
     * Two style identifiers with a gap of seven between them, so they too must be read by name
     * rather than by offset.
     */
    public static final class Style {
        public static int styleIdA = 0x7f120000;
        public static int styleIdB = 0x7f120007;
    }

    /**
     * Two adjacent pairs, A with B and C with D, with a gap between B and C, so treating the four
     * as one run would be wrong.
     */
    public static final class Dimen {
        public static int dimenIdA = 0x7f07005e;
        public static int dimenIdB = 0x7f07005f;
        public static int dimenIdC = 0x7f070069;
        public static int dimenIdD = 0x7f07006a;
    }

    /**
     * Together these 116 fields cover every integer from 0x7f0f001b through 0x7f0f008e exactly
     * once, with no duplicates. Declaration order differs from value order, though: the L-prefixed
     * run declared below stringIdZ holds lower values than the A to Z run declared above it.
     */
    public static final class Strings {
        /**
         * A to Z take the 26 consecutive values 0x7f0f0035 to 0x7f0f004e, one per letter in
         * ascending order.
         */
        public static int stringIdA = 0x7f0f0035;
        public static int stringIdB = 0x7f0f0036;
        public static int stringIdC = 0x7f0f0037;
        public static int stringIdD = 0x7f0f0038;
        public static int stringIdE = 0x7f0f0039;
        public static int stringIdF = 0x7f0f003a;
        public static int stringIdG = 0x7f0f003b;
        public static int stringIdH = 0x7f0f003c;
        public static int stringIdI = 0x7f0f003d;
        public static int stringIdJ = 0x7f0f003e;
        public static int stringIdK = 0x7f0f003f;
        public static int stringIdL = 0x7f0f0040;
        public static int stringIdM = 0x7f0f0041;
        public static int stringIdN = 0x7f0f0042;
        public static int stringIdO = 0x7f0f0043;
        public static int stringIdP = 0x7f0f0044;
        public static int stringIdQ = 0x7f0f0045;
        public static int stringIdR = 0x7f0f0046;
        public static int stringIdS = 0x7f0f0047;
        public static int stringIdT = 0x7f0f0048;
        public static int stringIdU = 0x7f0f0049;
        public static int stringIdV = 0x7f0f004a;
        public static int stringIdW = 0x7f0f004b;
        public static int stringIdX = 0x7f0f004c;
        public static int stringIdY = 0x7f0f004d;
        public static int stringIdZ = 0x7f0f004e;
        /**
         * La to Lz take 0x7f0f001b to 0x7f0f0034, the lowest values in this class, ending directly
         * below stringIdA.
         */
        public static int stringIdLa = 0x7f0f001b;
        public static int stringIdLb = 0x7f0f001c;
        public static int stringIdLc = 0x7f0f001d;
        public static int stringIdLd = 0x7f0f001e;
        public static int stringIdLe = 0x7f0f001f;
        public static int stringIdLf = 0x7f0f0020;
        public static int stringIdLg = 0x7f0f0021;
        public static int stringIdLh = 0x7f0f0022;
        public static int stringIdLi = 0x7f0f0023;
        public static int stringIdLj = 0x7f0f0024;
        public static int stringIdLk = 0x7f0f0025;
        public static int stringIdLl = 0x7f0f0026;
        public static int stringIdLm = 0x7f0f0027;
        public static int stringIdLn = 0x7f0f0028;
        public static int stringIdLo = 0x7f0f0029;
        public static int stringIdLp = 0x7f0f002a;
        public static int stringIdLq = 0x7f0f002b;
        public static int stringIdLr = 0x7f0f002c;
        public static int stringIdLs = 0x7f0f002d;
        public static int stringIdLt = 0x7f0f002e;
        public static int stringIdLu = 0x7f0f002f;
        public static int stringIdLv = 0x7f0f0030;
        public static int stringIdLw = 0x7f0f0031;
        public static int stringIdLx = 0x7f0f0032;
        public static int stringIdLy = 0x7f0f0033;
        public static int stringIdLz = 0x7f0f0034;
        /**
         * A0 to Z0 take 0x7f0f0069 to 0x7f0f0082, continuing directly after stringIdLz0.
         */
        public static int stringIdA0 = 0x7f0f0069;
        public static int stringIdB0 = 0x7f0f006a;
        public static int stringIdC0 = 0x7f0f006b;
        public static int stringIdD0 = 0x7f0f006c;
        public static int stringIdE0 = 0x7f0f006d;
        public static int stringIdF0 = 0x7f0f006e;
        public static int stringIdG0 = 0x7f0f006f;
        public static int stringIdH0 = 0x7f0f0070;
        public static int stringIdI0 = 0x7f0f0071;
        public static int stringIdJ0 = 0x7f0f0072;
        public static int stringIdK0 = 0x7f0f0073;
        public static int stringIdL0 = 0x7f0f0074;
        public static int stringIdM0 = 0x7f0f0075;
        public static int stringIdN0 = 0x7f0f0076;
        public static int stringIdO0 = 0x7f0f0077;
        public static int stringIdP0 = 0x7f0f0078;
        public static int stringIdQ0 = 0x7f0f0079;
        public static int stringIdR0 = 0x7f0f007a;
        public static int stringIdS0 = 0x7f0f007b;
        public static int stringIdT0 = 0x7f0f007c;
        public static int stringIdU0 = 0x7f0f007d;
        public static int stringIdV0 = 0x7f0f007e;
        public static int stringIdW0 = 0x7f0f007f;
        public static int stringIdX0 = 0x7f0f0080;
        public static int stringIdY0 = 0x7f0f0081;
        public static int stringIdZ0 = 0x7f0f0082;
        /**
         * La0 to Lz0 take 0x7f0f004f to 0x7f0f0068, continuing directly after stringIdZ.
         */
        public static int stringIdLa0 = 0x7f0f004f;
        public static int stringIdLb0 = 0x7f0f0050;
        public static int stringIdLc0 = 0x7f0f0051;
        public static int stringIdLd0 = 0x7f0f0052;
        public static int stringIdLe0 = 0x7f0f0053;
        public static int stringIdLf0 = 0x7f0f0054;
        public static int stringIdLg0 = 0x7f0f0055;
        public static int stringIdLh0 = 0x7f0f0056;
        public static int stringIdLi0 = 0x7f0f0057;
        public static int stringIdLj0 = 0x7f0f0058;
        public static int stringIdLk0 = 0x7f0f0059;
        public static int stringIdLl0 = 0x7f0f005a;
        public static int stringIdLm0 = 0x7f0f005b;
        public static int stringIdLn0 = 0x7f0f005c;
        public static int stringIdLo0 = 0x7f0f005d;
        public static int stringIdLp0 = 0x7f0f005e;
        public static int stringIdLq0 = 0x7f0f005f;
        public static int stringIdLr0 = 0x7f0f0060;
        public static int stringIdLs0 = 0x7f0f0061;
        public static int stringIdLt0 = 0x7f0f0062;
        public static int stringIdLu0 = 0x7f0f0063;
        public static int stringIdLv0 = 0x7f0f0064;
        public static int stringIdLw0 = 0x7f0f0065;
        public static int stringIdLx0 = 0x7f0f0066;
        public static int stringIdLy0 = 0x7f0f0067;
        public static int stringIdLz0 = 0x7f0f0068;
        /**
         * La1 to Ll1 are twelve values, 0x7f0f0083 to 0x7f0f008e, continuing after stringIdZ0. The
         * suffix letters run only from a to l.
         */
        public static int stringIdLa1 = 0x7f0f0083;
        public static int stringIdLb1 = 0x7f0f0084;
        public static int stringIdLc1 = 0x7f0f0085;
        public static int stringIdLd1 = 0x7f0f0086;
        public static int stringIdLe1 = 0x7f0f0087;
        public static int stringIdLf1 = 0x7f0f0088;
        public static int stringIdLg1 = 0x7f0f0089;
        public static int stringIdLh1 = 0x7f0f008a;
        public static int stringIdLi1 = 0x7f0f008b;
        public static int stringIdLj1 = 0x7f0f008c;
        public static int stringIdLk1 = 0x7f0f008d;
        public static int stringIdLl1 = 0x7f0f008e;
    }
}
