package model

import android.content.Context
import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's log: messages go to every planted [Tree]. Nothing is logged until a tree is planted
 * (debuggable builds plant [DebugTree]).
 */
object LogHelper {

    abstract class Tree {
        abstract fun log(priority: Int, tag: String, message: String, t: Throwable?)
    }

    /** Writes to logcat under the calling class's name. */
    open class DebugTree : Tree() {
        override fun log(priority: Int, tag: String, message: String, t: Throwable?) {
            Log.println(priority, tag, if (t != null) message + '\n' + Log.getStackTraceString(t) else message)
        }
    }

    private val trees = CopyOnWriteArrayList<Tree>()

    fun addTree(tree: Tree) {
        trees.addIfAbsent(tree)
    }

    fun removeTree(tree: Tree) {
        trees.remove(tree)
    }

    fun treeCount(): Int = trees.size

    fun d(message: String, vararg args: Any?) = log(Log.DEBUG, null, message, args)
    fun i(message: String, vararg args: Any?) = log(Log.INFO, null, message, args)
    fun w(message: String, vararg args: Any?) = log(Log.WARN, null, message, args)
    fun w(t: Throwable, message: String, vararg args: Any?) = log(Log.WARN, t, message, args)
    fun e(t: Throwable, message: String? = null, vararg args: Any?) = log(Log.ERROR, t, message ?: t.toString(), args)

    private fun log(priority: Int, t: Throwable?, message: String, args: Array<out Any?>) {
        if (trees.isEmpty()) return
        val text = if (args.isEmpty()) message else String.format(message, *args)
        val tag = Throwable().stackTrace.firstOrNull { it.className != LogHelper::class.java.name }
            ?.className?.substringAfterLast('.')?.substringBefore('$') ?: "Launcher"
        trees.forEach { it.log(priority, tag, text, t) }
    }
}

/** Logs a failure seen in the given context, with the stack of the caller. */
object ErrorLogger {
    fun log(context: Context, message: String = "operation failed") {
        LogHelper.e(IllegalStateException("$message in ${context.packageName}"))
    }
}
