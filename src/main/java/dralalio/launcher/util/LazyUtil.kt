package dralalio.launcher.util

/** Lazy values for single-thread (UI) use. */
object LazyUtil {
    fun <T> lazy(initializer: () -> T): Lazy<T> = kotlin.lazy(LazyThreadSafetyMode.NONE, initializer)
}
