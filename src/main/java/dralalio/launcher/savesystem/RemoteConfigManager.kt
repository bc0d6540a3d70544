/*
 * Wraps Firebase Remote Config so callers see only values served by the remote source and get null
 * for default or static ones. Construction initialises the Firebase app and takes the shared
 * Remote Config instance. Listeners added with addListener are kept in a list and called in the
 * order they were added, once fetchConfig's fetch-and-activate succeeds and reports newly
 * activated values. Every typed getter goes through getRemoteValue, and the extra names delegate
 * to those getters.
 */
package dralalio.launcher.savesystem

import android.content.Context
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue

class RemoteConfigManager(context: Context) {
    private val remoteConfig: FirebaseRemoteConfig
    private val listeners: MutableCollection<ConfigListener>

    init {
        // Must run before getInstance, which needs a default FirebaseApp.
        FirebaseApp.initializeApp(context)
        remoteConfig = FirebaseRemoteConfig.getInstance()
        listeners = ArrayList()
    }

    fun addListener(listener: ConfigListener) {
        listeners.add(listener)
    }

    private fun getRemoteValue(key: String): FirebaseRemoteConfigValue? {
        val value = remoteConfig.getValue(key)
        // Values that did not come from the remote source are treated as absent
        if (value.source != FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
            return null
        }
        return value
    }

    fun getLong(key: String): Long? {
        val value = getRemoteValue(key)
        if (value != null) {
            return value.asLong()
        }
        return null
    }

    fun getBoolean(key: String): Boolean? {
        val value = getRemoteValue(key)
        if (value != null) {
            return value.asBoolean()
        }
        return null
    }

    fun getString(key: String): String? {
        val value = getRemoteValue(key)
        if (value != null) {
            return value.asString()
        }
        return null
    }

    /** Names under which the container's parts read remote values; same rule as above. */
    fun getFlag(key: String): Long? = getLong(key)

    fun findBoolean(key: String): Boolean? = getBoolean(key)

    fun getValue(key: String): Boolean? = getBoolean(key)

    fun fetchConfig() {
        remoteConfig.fetchAndActivate().addOnCompleteListener(object : OnCompleteListener<Boolean> {
            override fun onComplete(task: Task<Boolean>) {
                if (task.isSuccessful) {
                    // A true result means fetched values were activated; false or a failed task
                    // notifies nobody.
                    if (task.result) {
                        for (listener in listeners) {
                            listener.onConfigUpdated()
                        }
                    }
                }
            }
        })
    }
}
