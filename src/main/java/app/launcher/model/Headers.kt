package app.launcher.model

/** HTTP header fields in the order they were read; names compare case-insensitively. */
class Headers private constructor(private val namesAndValues: List<String>) {
    val size: Int get() = namesAndValues.size / 2

    fun name(index: Int): String = namesAndValues[index * 2]

    fun value(index: Int): String = namesAndValues[index * 2 + 1]

    /** The last value of [fieldName], or null. */
    operator fun get(fieldName: String): String? =
        (size - 1 downTo 0).firstOrNull { name(it).equals(fieldName, ignoreCase = true) }?.let { value(it) }

    fun values(fieldName: String): List<String> =
        (0 until size).filter { name(it).equals(fieldName, ignoreCase = true) }.map { value(it) }

    override fun toString(): String = (0 until size).joinToString("") { "${name(it)}: ${value(it)}\n" }

    class Builder {
        private val namesAndValues = ArrayList<String>()

        /**
         * Adds a raw header line as read from the wire: "name: value". A line without a colon after
         * its first character gets an empty name (a leading colon is dropped).
         */
        fun addLenient(line: String): Builder {
            val index = line.indexOf(':', 1)
            return when {
                index != -1 -> add(line.substring(0, index), line.substring(index + 1))
                line.startsWith(":") -> add("", line.substring(1))
                else -> add("", line)
            }
        }

        fun add(name: String, value: String): Builder {
            namesAndValues.add(name)
            namesAndValues.add(value.trim())
            return this
        }

        fun build(): Headers = Headers(namesAndValues.toList())
    }
}
