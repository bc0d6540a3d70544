package app.launcher.model

import java.io.EOFException
import okio.BufferedSource

internal class LineReader(private val source: BufferedSource) {
    /**
     * A single budget of 262144 bytes (256 KiB) shared by every line this reader reads, not a
     * limit per line.
     */
    private var bytesRemaining: Long = 262144

    /** Reads lines into headers until an empty line is reached. */
    @Throws(EOFException::class)
    fun readHeaders(): Headers {
        val headers = Headers.Builder()
        var line: String
        // Stops at the first empty line, which is consumed but not added to the headers.
        while (readLine().also { line = it }.isNotEmpty()) {
            headers.addLenient(line)
        }

        return headers.build()
    }

    /** Reads one line and counts its length against the remaining limit. */
    @Throws(EOFException::class)
    fun readLine(): String {
        val line = source.readUtf8LineStrict(bytesRemaining)
        bytesRemaining -= line.length.toLong()
        return line
    }
}
