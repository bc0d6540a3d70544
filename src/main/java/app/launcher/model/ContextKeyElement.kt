/*
 * Base coroutine context element that takes its lookup key as a constructor argument.
 */
package app.launcher.model

import kotlin.coroutines.CoroutineContext

abstract class ContextKeyElement(override val key: CoroutineContext.Key<*>) : CoroutineContext.Element
