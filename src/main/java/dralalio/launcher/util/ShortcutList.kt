package dralalio.launcher.util

/** An insertion-ordered collection that keeps each element once. */
class ShortcutList<T> : LinkedHashSet<T>()
