// Stand-in for Kotlin's not-null annotation, under the shortened name the code imports.
package qh;

public @interface l_2 {
}
