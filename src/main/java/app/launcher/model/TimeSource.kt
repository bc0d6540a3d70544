/*
 * Abstract base whose subclasses supply a timestamp as a Long.
 */
package app.launcher.model

abstract class TimeSource {

    abstract val timestamp: Long
}
