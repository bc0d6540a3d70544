/*
 * Pairs a coroutine context with a callback that receives a possibly null result.
 */
package app.launcher.model

import kotlin.coroutines.CoroutineContext

interface ContextHolder<T> {
    val context: CoroutineContext
    fun onResult(result: T?)
}
