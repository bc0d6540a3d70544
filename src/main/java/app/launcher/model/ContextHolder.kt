package app.launcher.model

interface ContextHolder<T> {
    val context: CoroutineContextInfo
    /**
     * The result is nullable, so implementations must handle a null result.
     */
    fun onResult(result: T?)
}
