package app.launcher.model

/**
 * The key is fixed at construction and exposed as the element's key.
 */
abstract class ContextKeyElement(override val key: CoroutineContextInfo.Key<*>) : CoroutineContextInfo.Element
