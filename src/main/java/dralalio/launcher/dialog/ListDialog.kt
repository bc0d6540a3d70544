/*
 * Builds a list dialog body that holds a RecyclerView with a vertical layout manager and a button
 * under it, inflated while the holder is constructed. createContainer later places contentView
 * into the frame's body, so subclasses only supply the adapter and any click handling.
 */
package dralalio.launcher.dialog

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R

/**
 * A dialog listing [params]' entries in [recyclerView], with a "more" button labelled
 * [moreTextRes] (hidden when 0). Subclasses set the adapter.
 */
abstract class ListDialog<P>(dialogContext: DialogContext, params: P, moreTextRes: Int) :
    DialogHolder<P>(dialogContext, params) {

    /**
     * Inflated against the dialog root for layout params but not attached; createContainer adds it
     * to the frame body.
     */
    val contentView: View = LayoutInflater.from(context).inflate(R.layout.dialog_list, dialogContext.dialogRoot, false)
    val recyclerView: RecyclerView = contentView.findViewById<RecyclerView>(R.id.dialog_list_recycler).apply {
        layoutManager = LinearLayoutManager(context)
    }
    val moreButton: Button = contentView.findViewById<Button>(R.id.dialog_list_more).apply {
        // A resource id of 0 means there is no label, so the button is hidden.
        if (moreTextRes != 0) setText(moreTextRes) else visibility = View.GONE
    }

    override fun createBodyView(): View = contentView
}
