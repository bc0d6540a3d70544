package model

/** Told when the scrollbar starts or stops a scroll. */
fun interface ScrollCallback {
    fun onScrollingChanged(scrolling: Boolean)
}
