package app.launcher.model

import dralalio.launcher.freshContainer
import dralalio.launcher.ui.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DebugTmp {
    @Test
    fun probe() {
        val app = freshContainer()
        app.ticker().addListener { println("TICK " + Throwable().stackTrace.drop(1).take(14).joinToString(" | ") { "${it.className.substringAfterLast('.')}.${it.methodName}:${it.lineNumber}" }) }
        val a = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        println("VIS " + a.homeScreen().isVisibleState() + " " + app.home.homeController.isVisible())
    }
}
