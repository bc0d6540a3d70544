/*
 * Function type for six inputs, P1 to P6, returning R.
 */
package app.launcher.model

interface SixArgFunction<in P1, in P2, in P3, in P4, in P5, in P6, out R> : Function<R>
