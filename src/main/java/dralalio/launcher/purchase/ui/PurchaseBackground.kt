package dralalio.launcher.purchase.ui

import android.view.ViewGroup
import dralalio.launcher.ui.BaseActivity
import model.SheetDependencies
import model.animateSpring

abstract class PurchaseBackground(
  private val host: SheetDependencies,
  layout: Int,
) {
  protected val activity: BaseActivity = host.activity
  protected val scope = host.dependencies.scope
  protected val container: ViewGroup = host.activity.rootContainer
  /**
   * Inflated without attaching so the init block adds it exactly once.
   */
  protected val backgroundView =
    activity.layoutInflater.inflate(layout, container, false) as ViewGroup

  init {
    container.addView(backgroundView)
  }

  open fun onShow() {}

  open fun onHide() {}

  protected open suspend fun onEnter() { startAnimation() }

  /** Runs once the background has entered. */
  protected open suspend fun startAnimation() {}

  /** Leaves with its animation, then removes the background. */
  open suspend fun destroyAndWaitForAnimation() { exit() }

  // Animates the background view in before running the enter step.
  suspend fun onCreateSuspend() {
    backgroundView.animateSpring()
    enter()
  }

  open suspend fun enter() {
    onEnter()
  }

  open suspend fun exit() {
    // Overrides that skip super leave the background attached to the root container.
    container.removeView(backgroundView)
  }
}
