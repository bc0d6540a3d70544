package app.launcher.model

/** List helpers in the style of the Java callers. */
object Lists {
    fun <T> empty(): List<T> = emptyList()

    /** A sorted copy; the input is left as it is. */
    fun <T> sortedWith(list: Collection<T>, comparator: Comparator<in T>): List<T> = list.sortedWith(comparator)
}
