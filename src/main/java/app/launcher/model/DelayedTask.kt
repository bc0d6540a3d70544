package app.launcher.model

/**
 * A Runnable that carries a mutable delay (default 0) and a dispatcher for whoever schedules it.
 */
abstract class DelayedTask(
    @JvmField var delay: Long = 0L,
    @JvmField var dispatcher: TaskDispatcher = TaskDispatchers.DEFAULT
) : Runnable
