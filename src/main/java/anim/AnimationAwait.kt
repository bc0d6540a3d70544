package anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.ViewPropertyAnimator
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** Starts this view animation and suspends until it ends or is cancelled; cancelling the caller cancels it. */
suspend fun ViewPropertyAnimator.awaitEnd() = suspendCancellableCoroutine<Unit> { cont ->
    cont.invokeOnCancellation { cancel() }
    setListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            setListener(null)
            if (cont.isActive) cont.resume(Unit)
        }
    })
    start()
}

/** Starts this animator unless running and suspends until it ends or is cancelled. */
suspend fun Animator.awaitEnd() = suspendCancellableCoroutine<Unit> { cont ->
    cont.invokeOnCancellation { cancel() }
    addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            removeListener(this)
            if (cont.isActive) cont.resume(Unit)
        }
    })
    if (!isStarted) start()
}
