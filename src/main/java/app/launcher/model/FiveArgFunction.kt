package app.launcher.model

/**
 * A function type with five parameters.
 */
interface FiveArgFunction<in P1, in P2, in P3, in P4, in P5, out R> : Function<R>
