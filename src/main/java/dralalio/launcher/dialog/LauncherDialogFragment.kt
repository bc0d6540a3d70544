/*
 * Binds an ActionDialog or ChoiceDialog to the shared dialog frame once the manager calls onStart,
 * filling texts, images, an optional checkbox or a list of choice rows, and a row of buttons.
 * Choice state lives in choiceChecks, which is seeded from the entries, changed by row clicks and
 * read back by results before each select callback. Every button and long click ends in dismiss(),
 * which is a no-op if the action already dismissed, because isDismissed is set first.
 */
package dralalio.launcher.dialog

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import dralalio.launcher.R

/**
 * The view of an [ActionDialog] or a [ChoiceDialog]: title, message, icon, image, body, checkbox,
 * hint and a row of buttons in the dialog frame. A button click runs its action and then
 * dismisses, unless the action already did.
 */
class LauncherDialogFragment(context: DialogContext, val dialog: BaseDialog) :
    DialogHolder<BaseDialog>(context, dialog) {

    /** Told once the dialog has been dismissed and removed. */
    fun interface OnDismissedListener {
        fun onDismissed()
    }

    /**
     * createContainer caches its view, so every access returns the same inflated frame rather than
     * inflating again.
     */
    private val frame get() = createContainer()
    private val buttonRow: LinearLayout get() = frame.findViewById(R.id.dialog_buttons)
    private var choiceChecks: MutableMap<ChoiceDialog.Content.Entry, Boolean> = LinkedHashMap()

    /**
     * An ActionDialog's own cancelable flag wins over the spec's isCancelable; other dialogs use
     * the spec.
     */
    override fun isCancelable(): Boolean = (dialog as? ActionDialog)?.cancelable ?: dialog.isCancelable()

    override fun isDismissible(): Boolean = (dialog as? ActionDialog)?.cancelOnTouchOutside ?: dialog.isDismissible()

    override fun onStart() {
        // The frame fills the dialog root, so this catches taps outside the card; the card's empty
        // listener consumes its own clicks so they never reach the frame.
        frame.setOnClickListener { if (isDismissible()) dismiss() }
        frame.findViewById<View>(R.id.dialog_card).setOnClickListener { }
        when (dialog) {
            is ActionDialog -> bindAction(dialog)
            is ChoiceDialog<*> -> bindChoice(dialog.content)
        }
    }

    override fun onDestroy() {
        (dialog as? ActionDialog)?.let { it.onDismiss(this) }
        super.onDestroy()
    }

    private fun bindAction(d: ActionDialog) {
        bindTexts(d.title, d.message)
        frame.findViewById<ImageView>(R.id.dialog_icon).show(d.icon)
        frame.findViewById<ImageView>(R.id.dialog_image).show(d.image)
        d.contentView?.let { frame.findViewById<ViewGroup>(R.id.dialog_body).addView(it) }
        val check = frame.findViewById<CheckBox>(R.id.dialog_checkbox)
        if (d.hasCheckBox) {
            check.visibility = View.VISIBLE
            check.text = d.checkLabel
            check.isChecked = d.checked
            check.setOnCheckedChangeListener { _, isChecked -> d.checkChangeAction?.invoke(this, isChecked) }
        }
        // Order in the row: dismissing button, then the builder's button row, then the extra one.
        addButton(d.negativeLabel, d.negativeAction)
        addButton(d.neutralText, d.positiveAction)
        if (!d.hasCheckBox) addButton(d.checkLabel, d.positiveAction)
        addButton(d.positiveText, d.positiveAction)
        if (d.extraButtonRes != 0) addButton(context.getText(d.extraButtonRes), d.extraButtonAction)
    }

    private fun bindChoice(content: ChoiceDialog.Content) {
        bindTexts(content.title ?: "", content.message)
        frame.findViewById<TextView>(R.id.dialog_hint).apply {
            text = content.hint
            visibility = if (content.hint.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        // Seeds the checked state from each entry's initial flag; refresh and results read only
        // this map afterwards.
        content.entries.forEach { choiceChecks[it] = it.checked }
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val inflater = LayoutInflater.from(context)
        val rows = content.entries.map { entry ->
            val row = inflater.inflate(R.layout.dialog_choice_item, list, false)
            row.findViewById<TextView>(R.id.dialog_choice_title).apply {
                text = entry.label
                entry.typeface?.let { typeface = it }
            }
            row.findViewById<TextView>(R.id.dialog_choice_summary).apply {
                text = entry.summary
                visibility = if (entry.summary.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            list.addView(row)
            entry to row
        }
        // Each row shows a radio for a plain choice or a checkbox for a toggle, both mirroring
        // choiceChecks.
        fun refresh() = rows.forEach { (entry, row) ->
            row.findViewById<CompoundButton>(R.id.dialog_choice_radio).apply {
                visibility = if (entry.isToggle) View.GONE else View.VISIBLE
                isChecked = choiceChecks[entry] == true
            }
            row.findViewById<CompoundButton>(R.id.dialog_choice_check).apply {
                visibility = if (entry.isToggle) View.VISIBLE else View.GONE
                isChecked = choiceChecks[entry] == true
            }
        }
        rows.forEach { (entry, row) ->
            row.setOnClickListener {
                if (entry.isToggle) {
                    choiceChecks[entry] = choiceChecks[entry] != true
                } else {
                    // Plain choices act as one radio group: with A checked, clicking B leaves A
                    // false and B true, while toggles keep their state.
                    content.entries.filter { !it.isToggle }.forEach { choiceChecks[it] = it === entry }
                }
                refresh()
                // The callback gets the results after the change, so it sees the new selection.
                content.select(entry, results(content))
                // Toggles never close the dialog; a plain choice closes it only when
                // dismissOnSelect is set.
                if (!entry.isToggle && content.dismissOnSelect) dismiss()
            }
            // Returns true so the long press is consumed and no click follows it.
            entry.onLongClick?.let { action -> row.setOnLongClickListener { action(); dismiss(); true } }
        }
        refresh()
        frame.findViewById<ViewGroup>(R.id.dialog_body).addView(list)
        content.buttons.forEach { (label, action) -> addButton(label) { _, _ -> action() } }
    }

    /** The checked choice first, then the checked toggles. */
    private fun results(content: ChoiceDialog.Content): List<Any?> {
        // For entries [T1 toggle checked, A choice checked, T2 toggle unchecked] this gives
        // [A.key, T1.key].
        val checked = content.entries.filter { choiceChecks[it] == true }
        return checked.filter { !it.isToggle }.map { it.key } + checked.filter { it.isToggle }.map { it.key }
    }

    private fun bindTexts(title: CharSequence, message: CharSequence?) {
        frame.findViewById<TextView>(R.id.dialog_title).apply {
            text = title
            // An empty title hides the view; bindChoice passes "" for a null title.
            visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
        }
        frame.findViewById<TextView>(R.id.dialog_message).apply {
            text = message
            visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    private fun addButton(label: CharSequence?, action: ((LauncherDialogFragment, View) -> Unit)?) {
        // A null label adds no button, so unset buttons simply leave no gap in the row.
        if (label == null) return
        val button = LayoutInflater.from(context).inflate(R.layout.dialog_button, buttonRow, false) as Button
        button.text = label
        button.setOnClickListener { view ->
            action?.invoke(this, view)
            // Runs after the action; if the action dismissed already, this call returns early.
            dismiss()
        }
        buttonRow.addView(button)
    }

    private fun ImageView.show(drawable: Drawable?) {
        setImageDrawable(drawable)
        visibility = if (drawable == null) View.GONE else View.VISIBLE
    }
}
