/*
 * Compares two lists of MetaContentDomain for DiffUtil by matching items on their metaContent id.
 */
package tv.caldalin.android.lime.mobile.ui.adapter

import androidx.recyclerview.widget.DiffUtil
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain

class MetaContentDiffUtilCallback : DiffUtil.Callback() {

    private val newData: MutableList<MetaContentDomain> = mutableListOf()

    private val oldData: MutableList<MetaContentDomain> = mutableListOf()

    override fun getOldListSize(): Int {
        return oldData.size
    }

    override fun getNewListSize(): Int {
        return newData.size
    }

    override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
        // Two entries are the same item when their metaContent ids are equal, whatever else
        // differs.
        return newData[newPosition].metaContent.id == oldData[oldPosition].metaContent.id
    }

    override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean {
        // Contents always count as unchanged, so matched items are never reported as changed.
        return true
    }
}
