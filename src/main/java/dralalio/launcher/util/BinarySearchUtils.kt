package dralalio.launcher.util

object BinarySearchUtils {
    /**
     * Slot where a missing key belongs, from a binary search result: -(insertion point) - 1
     * gives the insertion point, so -3 gives 2. A found index (>= 0) is returned as it is.
     */
    fun insertionPoint(searchResult: Int): Int = if (searchResult < 0) -searchResult - 1 else searchResult
}
