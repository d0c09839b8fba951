// Stand-in for Kotlin's nullable annotation, under the shortened name the code imports.
package qh;

public @interface m_2 {
}
