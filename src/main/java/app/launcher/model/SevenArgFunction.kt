/*
 * An interface extending Function<R> with seven type parameters and no members of its own.
 */
package app.launcher.model

interface SevenArgFunction<P1, P2, P3, P4, P5, P6, P7, R> : Function<R>
