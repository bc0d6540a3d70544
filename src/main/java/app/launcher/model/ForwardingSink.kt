/*
 * Okio sink that passes each write, flush, timeout query and close straight to the wrapped sink,
 * so a subclass overrides only the calls it needs to intercept.
 */
package app.launcher.model

import okio.Buffer
import okio.Sink
import okio.Timeout

abstract class ForwardingSink(private val delegate: Sink) : Sink {
    override fun write(source: Buffer, byteCount: Long) { delegate.write(source, byteCount) }
    override fun flush() { delegate.flush() }
    override fun timeout(): Timeout = delegate.timeout()
    override fun close() { delegate.close() }
    override fun toString() = "${javaClass.simpleName}($delegate)"
}
