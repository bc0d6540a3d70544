/*
 * Holds a single MainScope, so its coroutines run on the main dispatcher.
 */
package dralalio.launcher.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class CoroutineScopeHolder {
    val scope: CoroutineScope = MainScope()
}
