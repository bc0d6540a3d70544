package model

import app.launcher.model.ItemAdapter

/** Adapter of the scrollbar's list: the rows of the selected group. */
open class ScrollAdapter : ItemAdapter()
