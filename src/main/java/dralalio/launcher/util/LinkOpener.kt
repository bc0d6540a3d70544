package dralalio.launcher.util

import android.app.Activity
import android.app.ActivityOptions
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import app.launcher.model.UserFeedback

/** Opens web links in the browser (or the app registered for them). */
object LinkOpener {

    /** Opens the URL held by the string [urlRes], growing the new screen out of [view]. */
    fun openLink(context: Context, urlRes: Int, view: View?) {
        val options = view?.let {
            ActivityOptions.makeScaleUpAnimation(it, 0, 0, it.width, it.height).toBundle()
        }
        open(context, context.getString(urlRes), options)
    }

    fun openUrl(context: Context, url: String) = open(context, url, null)

    private fun open(context: Context, url: String, options: android.os.Bundle?) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent, options)
        } catch (e: ActivityNotFoundException) {
            UserFeedback.showNoActivityFound(context)
        }
    }
}
