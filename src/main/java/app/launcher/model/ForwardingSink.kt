package app.launcher.model

/**
 * Each call goes straight to delegate; subclasses override only what they change.
 */
abstract class ForwardingSink(private val delegate: DataSink) : DataSink {
    override fun write(source: DataBuffer, byteCount: Long) { delegate.write(source, byteCount) }
    override fun flush() { delegate.flush() }
    override fun timeout(): IoTimeout = delegate.timeout()
    override fun close() { delegate.close() }
    override fun toString() = "${javaClass.simpleName}($delegate)"
}
