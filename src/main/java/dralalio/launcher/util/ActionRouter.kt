package dralalio.launcher.util

import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.launcher.model.HomeAction
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Live data that hands each emitted action to its observer once: an observer registered later
 * (a recreated activity) does not get the last action again.
 */
class ActionRouter : MutableLiveData<HomeAction>() {

    private val pending = AtomicBoolean(false)

    fun emitAction(action: HomeAction) {
        pending.set(true)
        if (Looper.myLooper() == Looper.getMainLooper()) value = action else postValue(action)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in HomeAction>) {
        super.observe(owner) { action ->
            if (pending.compareAndSet(true, false)) observer.onChanged(action)
        }
    }
}
