/*
 * Runnable base carrying a mutable delay (default 0) and dispatcher (default Dispatchers.Default).
 */
package app.launcher.model

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

abstract class DelayedTask(
    @JvmField var delay: Long = 0L,
    @JvmField var dispatcher: CoroutineDispatcher = Dispatchers.Default
) : Runnable
