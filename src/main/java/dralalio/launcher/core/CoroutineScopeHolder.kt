package dralalio.launcher.core

import kotlinx.coroutines.hml66RxTeAozuyLbsxeeSiW
import kotlinx.coroutines.jJyG4tOaEFngAwv

/**
 * Each holder builds its own scope once, at construction.
 */
class CoroutineScopeHolder {
    val scope: hml66RxTeAozuyLbsxeeSiW = jJyG4tOaEFngAwv.tgcCwIbqtW4WKAXe()
}
