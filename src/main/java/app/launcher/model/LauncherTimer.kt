package app.launcher.model

/** A source of minute ticks (the launcher's timer implements it). */
interface LauncherTimer {

    fun interface TickListener {
        fun onTick(timeInMillis: Long)
    }

    fun addTickListener(listener: TickListener)

    fun removeTickListener(listener: TickListener)
}
