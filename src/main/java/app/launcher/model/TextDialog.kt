package app.launcher.model

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogContext
import dralalio.launcher.dialog.DialogHolder
import dralalio.launcher.dialog.DialogParams

/**
 * A dialog asking for a line of text: [Request.title] above an edit field, [Request.onDone]
 * told the text when confirmed. Text can also be put in from outside with [setText].
 */
class TextDialog(context: DialogContext, request: Request) : DialogHolder<TextDialog.Request>(context, request) {

    class Request(val title: CharSequence, val initialText: CharSequence, val onDone: (CharSequence) -> Unit) :
        DialogParams() {
        override fun createHolder(context: DialogContext): DialogHolder<*> = TextDialog(context, this)
    }

    private val editText = EditText(this.context).apply { setText(request.initialText) }

    override fun createBodyView(): View = editText

    override fun onStart() {
        val frame = createContainer()
        frame.findViewById<TextView>(R.id.dialog_title).apply { text = params.title; visibility = View.VISIBLE }
        frame.findViewById<View>(R.id.dialog_message).visibility = View.GONE
        val buttons = frame.findViewById<ViewGroup>(R.id.dialog_buttons)
        val done = LayoutInflater.from(context).inflate(R.layout.dialog_button, buttons, false) as Button
        done.setText(android.R.string.ok)
        done.setOnClickListener {
            params.onDone(editText.text)
            dismiss()
        }
        buttons.addView(done)
    }

    /** Replaces the text and puts the cursor at its end. */
    fun setText(text: CharSequence) {
        editText.setText(text)
        editText.setSelection(editText.text.length)
    }
}
