/*
 * Declares the app's Room database, whose abstract accessors are left to the implementation Room
 * builds. Two properties wrap the task runner and shortcut accessors for property-style reads.
 * open builds a file-backed database under the given name, or an in-memory one when the name is
 * null.
 */
package dralalio.launcher.savesystem

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.launcher.model.AbstractItemDao
import model.ItemAdapter
import model.LayoutManager
import model.TaskRunner
import dralalio.launcher.shortcut.ShortcutRepository
import dralalio.launcher.stream.StreamProvider
import dralalio.launcher.widget.WidgetModel

abstract class Database : RoomDatabase() {
    abstract fun getItemDao(): AbstractItemDao

    abstract fun getIconCache(): IconCache

    abstract fun getItemAdapter(): ItemAdapter

    abstract fun getTaskRunner(): TaskRunner

    abstract fun getLayoutManager(): LayoutManager

    abstract fun getWidgetProvider(): WidgetModel

    abstract fun getStreamSource(): StreamProvider

    abstract fun getShortcutHandler(): ShortcutRepository

    /**
     * The getter is renamed on the JVM because its default name, getTaskRunner, would clash with
     * the abstract getTaskRunner() above.
     */
    @get:JvmName("taskRunnerValue")
    val taskRunner: TaskRunner get() = getTaskRunner()

    val shortcutRepository: ShortcutRepository get() = getShortcutHandler()

    /**
     * With a null name the database lives only in memory, so its data is gone once it is closed.
     */
    companion object {
        /** Opens the app's database; Room finds the implementation, [Database_Impl]. */
        fun open(context: Context, name: String? = "launcher.db"): Database =
            (if (name == null) Room.inMemoryDatabaseBuilder(context, Database::class.java)
            else Room.databaseBuilder(context, Database::class.java, name)).build()
    }
}
