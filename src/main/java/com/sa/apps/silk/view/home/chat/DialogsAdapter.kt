/*
 * Binds each QBChatDialog in dialogs to one row of a BaseAdapter list. getView reuses the binding
 * of a recycled row and fills it from the dialog and, for private dialogs, from the peer found in
 * QbUsersHolder. updateList swaps in a new list and redraws.
 */
package com.sa.apps.silk.view.home.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.databinding.DataBindingUtil
import com.quickblox.chat.model.QBChatDialog
import com.quickblox.chat.model.QBDialogType
import com.quickblox.sample.chat.kotlin.utils.qb.QbUsersHolder
import com.sa.apps.silk.R
import com.sa.apps.silk.databinding.RowDialogBinding
import com.sa.apps.silk.utils.ImageUtils

/**
 * The chat dialogs list: name, last message, photo and unread count. A tapped row goes to
 * fragment's onItemClick.
 */
class DialogsAdapter(
    private val context: Context,
    var dialogs: ArrayList<QBChatDialog>,
    private val fragment: ChatFragment? = null
) : BaseAdapter() {

    override fun getCount(): Int = dialogs.size

    override fun getItem(position: Int): QBChatDialog = dialogs[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row already carries its binding, so only a fresh row is inflated, and it is
        // not attached to parent.
        val binding = convertView?.let { DataBindingUtil.getBinding<RowDialogBinding>(it) }
            ?: RowDialogBinding.inflate(LayoutInflater.from(context), parent, false)
        val dialog = dialogs[position]
        // A private dialog shows the peer; its name is the one its creator gave.
        val peer = QbUsersHolder.getUserById(dialog.recipientId)
        // A private dialog whose peer is not cached falls back to the dialog name.
        binding.tvName.text = if (dialog.type == QBDialogType.PRIVATE) peer?.fullName ?: dialog.name else dialog.name
        binding.tvLastMessage.text = dialog.lastMessage ?: ""
        // A null count reads as 0, which hides the badge.
        val unread = dialog.unreadMessageCount ?: 0
        binding.tvUnread.text = unread.toString()
        binding.tvUnread.visibility = if (unread > 0) View.VISIBLE else View.GONE
        // The photo is the dialog's own, then the peer's website field, then an empty string; the
        // placeholder drawable is passed in every case.
        ImageUtils.loadImage(dialog.photo ?: peer?.website ?: "", binding.ivPhoto, R.drawable.bg_profile_new)
        binding.root.setOnClickListener { fragment?.onItemClick(dialog) }
        return binding.root
    }

    fun updateList(newData: ArrayList<QBChatDialog>) {
        // The given list itself is kept, not a copy, so later changes to it show after the next
        // notify.
        dialogs = newData
        notifyDataSetChanged()
    }
}
