/*
 * Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig, not served here):
 * FirebaseRemoteConfig and FirebaseRemoteConfigValue, only the members the app calls.
 * "Fetching" reads a JSON object of key/value pairs from the local file
 * [FirebaseRemoteConfig.CONFIG_FILE_NAME] in the app's files directory; activated values have the
 * remote source, anything else reads as a static value. Activated values are kept in
 * [FirebaseRemoteConfig.ACTIVATED_FILE_NAME] in the same directory, so they last across starts as the
 * library's do. Completion is reported through the served play-services-tasks Task.
 */
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import org.json.JSONObject
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class FirebaseRemoteConfig private constructor(private val app: FirebaseApp) {
    private val lock = Any()
    private var active: Map<String, String> = runCatching { read(activatedFile()) }.getOrDefault(emptyMap())

    /** The value under [key]: the activated remote one, or an empty static value. */
    fun getValue(key: String): FirebaseRemoteConfigValue {
        val value = synchronized(lock) { active[key] }
        return if (value != null) FirebaseRemoteConfigValue(value, VALUE_SOURCE_REMOTE)
        else FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC)
    }

    /**
     * Reads the config file and activates its values. The task's result is true when the
     * activated values changed, false when they were already active; it fails when no file exists.
     */
    fun fetchAndActivate(): Task<Boolean> = Tasks.call(executor) {
        val file = configFile()
        if (!file.exists()) throw FileNotFoundException(file.path)
        val fetched = read(file)
        synchronized(lock) {
            val changed = fetched != active
            if (changed) activatedFile().writeText(JSONObject(fetched).toString())
            active = fetched
            changed
        }
    }

    private fun configFile() = File(app.applicationContext.filesDir, CONFIG_FILE_NAME)

    private fun activatedFile() = File(app.applicationContext.filesDir, ACTIVATED_FILE_NAME)

    private fun read(file: File): Map<String, String> {
        val json = JSONObject(file.readText())
        return json.keys().asSequence().associateWith { json.get(it).toString() }
    }

    companion object {
        const val VALUE_SOURCE_STATIC = 0
        const val VALUE_SOURCE_DEFAULT = 1
        const val VALUE_SOURCE_REMOTE = 2
        const val CONFIG_FILE_NAME = "firebase_remote_config.json"
        const val ACTIVATED_FILE_NAME = "firebase_remote_config_activated.json"

        private val executor: Executor = Executors.newSingleThreadExecutor()
        private var instance: FirebaseRemoteConfig? = null

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = synchronized(this) {
            val app = FirebaseApp.getInstance()
            instance?.takeIf { it.app === app } ?: FirebaseRemoteConfig(app).also { instance = it }
        }
    }
}

/** One config value as text, converted on request like Firebase's value class. */
class FirebaseRemoteConfigValue internal constructor(private val value: String, val source: Int) {
    fun asString(): String = value

    fun asLong(): Long {
        if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) return 0L
        return value.trim().toLongOrNull()
            ?: throw IllegalArgumentException("[Value: $value] cannot be converted to a long.")
    }

    fun asBoolean(): Boolean {
        if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) return false
        return when (value.trim().lowercase()) {
            "1", "true", "t", "yes", "y", "on" -> true
            "0", "false", "f", "no", "n", "off", "" -> false
            else -> throw IllegalArgumentException("[Value: $value] cannot be interpreted as a boolean.")
        }
    }
}
