/*
 * Maps a java.util.logging level to an Android priority: above INFO becomes WARN, exactly INFO
 * stays INFO, anything lower becomes DEBUG.
 */
package app.launcher.model

import android.util.Log
import java.util.logging.Level
import java.util.logging.LogRecord

fun levelOf(record: LogRecord): Int = computeLevel(record)

private fun computeLevel(record: LogRecord): Int = when {
    record.level.intValue() > Level.INFO.intValue() -> Log.WARN
    record.level.intValue() == Level.INFO.intValue() -> Log.INFO
    else -> Log.DEBUG
}
