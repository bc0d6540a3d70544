/*
 * Builds the SQLite database behind Database by hand: the open helper creates the tables from
 * SCHEMA on first open, and drops and recreates every table when VERSION changes. Each accessor is
 * made once, on first request, and gets a function that fetches the writable database from the
 * open helper at each call, so building an accessor does not open the database. TABLES names the
 * tables for the invalidation tracker, for upgrades and for clearAllTables.
 */
package dralalio.launcher.savesystem

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.launcher.model.AbstractItemDao
import dralalio.launcher.shortcut.ShortcutRepository
import dralalio.launcher.shortcut.ShortcutTable
import dralalio.launcher.stream.StreamProvider
import dralalio.launcher.widget.WidgetModel
import model.ItemAdapter
import model.LayoutManager
import model.TaskRunner

/**
 * The app's implementation of [Database], written by hand where Room would generate one: Room's
 * builder loads it by name, and every accessor works on the SQLite tables created here.
 */
@Suppress("ClassName")
class Database_Impl : Database() {

    /**
     * Evaluated at each call rather than stored, so building this class and its accessors does not
     * touch openHelper.
     */
    private val db: () -> SupportSQLiteDatabase = { openHelper.writableDatabase }

    /**
     * Each accessor is built on first request and then reused; all of them share the db function.
     */
    private val itemDaoImpl by lazy { ItemDao(db) }
    private val iconCacheImpl by lazy { IconCache(db) }
    private val itemAdapterImpl by lazy { ItemAdapter(db) }
    private val taskRunnerImpl by lazy { TaskRunner(db) }
    private val layoutManagerImpl by lazy { LayoutManager(db) }
    private val widgetModelImpl by lazy { WidgetModel(db) }
    private val streamProviderImpl by lazy { StreamProvider(db) }
    private val shortcutsImpl by lazy { ShortcutTable(db) }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        val callback = object : SupportSQLiteOpenHelper.Callback(VERSION) {
            override fun onCreate(db: SupportSQLiteDatabase) {
                // Runs the SCHEMA statements in list order, with ShortcutTable.CREATE last.
                SCHEMA.forEach { db.execSQL(it) }
            }

            // Any version change drops every table in TABLES and creates them afresh, so stored
            // rows are not carried across versions.
            override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {
                TABLES.forEach { db.execSQL("DROP TABLE IF EXISTS $it") }
                onCreate(db)
            }
        }
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(callback)
                .build()
        )
    }

    /**
     * Watches exactly the tables in TABLES.
     */
    override fun createInvalidationTracker(): InvalidationTracker = InvalidationTracker(this, *TABLES)

    override fun clearAllTables() {
        // Deletes the rows of each table in one transaction; the tables themselves stay, and a
        // failure part-way rolls every delete back.
        db().inTransaction { TABLES.forEach { execSQL("DELETE FROM $it") } }
    }

    override fun getItemDao(): AbstractItemDao = itemDaoImpl
    override fun getIconCache(): IconCache = iconCacheImpl
    override fun getItemAdapter(): ItemAdapter = itemAdapterImpl
    override fun getTaskRunner(): TaskRunner = taskRunnerImpl
    override fun getLayoutManager(): LayoutManager = layoutManagerImpl
    override fun getWidgetProvider(): WidgetModel = widgetModelImpl
    override fun getStreamSource(): StreamProvider = streamProviderImpl
    override fun getShortcutHandler(): ShortcutRepository = shortcutsImpl

    companion object {
        /**
         * Passed to the open helper callback; raising it sends an existing database through
         * onUpgrade.
         */
        const val VERSION = 1

        val TABLES = arrayOf("apps", "entries", "icons", "tasks", "layout", "widgets", "stream", "shortcuts")

        /**
         * The entries table has no primary key, so its readers break ties by rowid, that is by
         * insertion order.
         */
        private val SCHEMA = listOf(
            "CREATE TABLE IF NOT EXISTS apps (id INTEGER PRIMARY KEY, name TEXT NOT NULL UNIQUE, label TEXT NOT NULL, " +
                "flags INTEGER NOT NULL, origin INTEGER NOT NULL, weight INTEGER NOT NULL, pending INTEGER NOT NULL)",
            "CREATE TABLE IF NOT EXISTS entries (x INTEGER NOT NULL, y INTEGER NOT NULL, key_id INTEGER NOT NULL, " +
                "key_type INTEGER NOT NULL, order_in_screen INTEGER NOT NULL)",
            "CREATE TABLE IF NOT EXISTS icons (key TEXT PRIMARY KEY, data BLOB NOT NULL)",
            "CREATE TABLE IF NOT EXISTS tasks (id INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTEGER NOT NULL, " +
                "group_id INTEGER NOT NULL, time INTEGER NOT NULL)",
            "CREATE TABLE IF NOT EXISTS layout (name TEXT PRIMARY KEY, value INTEGER NOT NULL)",
            "CREATE TABLE IF NOT EXISTS widgets (id INTEGER PRIMARY KEY, app_widget_id INTEGER NOT NULL, " +
                "provider TEXT NOT NULL, span_x INTEGER NOT NULL, span_y INTEGER NOT NULL)",
            "CREATE TABLE IF NOT EXISTS stream (id INTEGER PRIMARY KEY AUTOINCREMENT, source TEXT NOT NULL, " +
                "content TEXT NOT NULL, time INTEGER NOT NULL)",
            ShortcutTable.CREATE
        )
    }
}
