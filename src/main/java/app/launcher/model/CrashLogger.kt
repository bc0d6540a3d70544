package app.launcher.model

import android.content.Context
import model.LogHelper

/** Where reported errors go: the app log, counted per kind of error. */
object CrashLogger {
    private val counts = HashMap<String, Int>()

    /** Reports with the context they happened in. */
    object analytics {
        fun report(context: Context, e: Throwable, msg: String?) = CrashLogger.log(e, listOfNotNull(msg, context.packageName).joinToString(" @ "))
    }

    fun log(e: Throwable, msg: String?) {
        synchronized(counts) { counts[e.javaClass.name] = (counts[e.javaClass.name] ?: 0) + 1 }
        LogHelper.e(e, msg)
    }

    /** How often errors of [type] were reported. */
    fun count(type: Class<out Throwable>): Int = synchronized(counts) { counts[type.name] ?: 0 }
}

/** Text helpers for log output. */
object TextUtils {
    /** At most [max] characters of [text], with an ellipsis when cut. */
    fun shorten(text: String?, max: Int): String = when {
        text == null -> "null"
        text.length <= max -> text
        else -> text.take(max) + "…"
    }

    fun isEmpty(text: CharSequence?): Boolean = android.text.TextUtils.isEmpty(text)
}

/** One drawable helper, also reached under this package. */
typealias DrawableUtils = dralalio.launcher.util.DrawableUtils

object ResourceColors {
    fun getColor(context: Context, res: Int): Int = context.getColor(res)
}
