/*
 * Lists subscription plans in a RecyclerView inside UpgradeActivity and sends a tapped row back to
 * it through openPurchasePlan. Each row is styled from the plan's isActive flag. Active plans are
 * shown in green with platform, expiry and a purchased icon. Any other plan is shown in grey with
 * the active details hidden.
 */
package com.sa.apps.silk.view.home.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.sa.apps.silk.R
import com.sa.apps.silk.databinding.ItemSubscriptionBinding
import com.sa.apps.silk.model.bean.Subscription
import com.sa.apps.silk.utils.DeviceUtil

class SubscriptionAdapter(var context: UpgradeActivity,var lists: ArrayList<Subscription>, val isExpired:Boolean) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemViewBinding: ItemSubscriptionBinding = DataBindingUtil.inflate(
            LayoutInflater.from(context), R.layout.item_subscription, parent, false
        )
        return ItemViewHolder(itemViewBinding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only one view type is created, so this cast holds for every holder.
        val listHolder: ItemViewHolder = holder as ItemViewHolder
        listHolder.bindData(lists[position])
    }

    override fun getItemCount(): Int {
        return lists.size
    }

    /**
     * view Holder
     * */
    inner class ItemViewHolder(itemViewBinding: ItemSubscriptionBinding) :
        RecyclerView.ViewHolder(itemViewBinding.root) {
        val itemViewBinding: ItemSubscriptionBinding = itemViewBinding
        init {
            itemViewBinding.root.setOnClickListener {

                // adapterPosition is read when the click happens, so the plan passed matches the
                // row's current position.
                context.openPurchasePlan(lists[adapterPosition])
            }
        }
        fun bindData(_list: Subscription) {
            // Both null and any value other than 1 count as inactive; for example, isActive = 0
            // takes this grey branch.
            if(_list.isActive == null || _list.isActive != 1){
                // Rows are recycled, so the active-only views must be hidden here, or a reused row
                // would keep stale platform and expiry text.
                itemViewBinding.llActiveLayout.visibility = View.GONE
                itemViewBinding.ivPurchased.visibility = View.GONE
                itemViewBinding.tvName.setTextColor(ContextCompat.getColor(context,R.color.dark_gray))
                itemViewBinding.tvPrice.setTextColor(ContextCompat.getColor(context,R.color.dark_gray))
                itemViewBinding.rootView.setBackgroundResource(R.drawable.bg_grey_subscribtion)
                // equals on a nullable String treats a null appleIdentifier as not matching, so
                // that plan takes the else branch.
                if(_list.appleIdentifier.equals("com.stars.dating.sixmonth")){
                    // The text is joined with no space, so packName "Gold" shows as
                    // "Gold(Expired)".
                    itemViewBinding.tvName.text = _list.packName + "(Expired)"
                    itemViewBinding.tvPrice.text = _list.newPrice?:""
                }else{
                    itemViewBinding.tvName.text = _list.packName + " subscription for: "
                    // A null newPrice yields " after trial ends"; for example, "9.99" gives "9.99
                    // after trial ends".
                    itemViewBinding.tvPrice.text = (_list.newPrice?:"")+ " after trial ends"
                }
            }else{
                // Only this branch fills tvPlatForm and tvExpiry; a null platform shows as empty
                // text.
                itemViewBinding.llActiveLayout.visibility = View.VISIBLE
                itemViewBinding.tvPlatForm.text = _list.platform?:""
                itemViewBinding.tvExpiry.text = DeviceUtil.getExpiryDate(_list.endDate)
                itemViewBinding.tvName.setTextColor(ContextCompat.getColor(context,R.color.bgGreen))
                itemViewBinding.tvPrice.setTextColor(ContextCompat.getColor(context,R.color.bgGreen))
                itemViewBinding.rootView.setBackgroundResource(R.drawable.bg_green_subscribtion)
                itemViewBinding.ivPurchased.visibility = View.VISIBLE
                itemViewBinding.tvName.text = _list.packName + " subscription for: "
                itemViewBinding.tvPrice.text = (_list.newPrice?:"") + " after trial ends"

            }
        }

    }


}
