/*
 * Expandable city list where each row is a city and at most one row is open at a time, tracked by
 * selectedId. The constructor opens the city owning the preselected warehouse, then keeps only
 * cities with at least one shop whose fmcg is 1. An open city without a map shows a nested
 * StoreListAdapter of those shops. A city with a map shows jet and scheduled buttons instead.
 * Every click is passed to OnClickListener together with its city, and tapping a row toggles
 * selectedId and rebinds the whole list.
 */
package ir.norlavia.modules.selectCity

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ir.jalnonex.helpers.isNotNullAndEmpty
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.City
import ir.norlavia.model.entities.Warehouse

class CityRowComplexAdapter(list: List<City>, val selectedWarehouse: Warehouse? = null) :
    RecyclerView.Adapter<CityRowComplexAdapter.CityViewHolder>() {

    private val itemsList: MutableList<City> = mutableListOf()
    private var onClickListener: OnClickListener? = null
    /**
     * Id of the open city, or -1 when every row is collapsed.
     */
    var selectedId: Int
    init {
        // شهر انبار انتخاب شده انتخاب شه
        selectedId = list.filter { city ->
            !city.shops.isNullOrEmpty() && city.shops!!.filter {
                if (selectedWarehouse!=null)
                    it.id == selectedWarehouse.id
                else
                    false
            }.isNotNullAndEmpty()
        }.firstOrNull()?.id ?: -1

        //محدود کردن لیست به شهر هایی که جت دارند
        itemsList.addAll(list.filter { city ->
            !city.shops.isNullOrEmpty() && city.shops!!.filter {
                it.fmcg == 1
            }.isNotNullAndEmpty()
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityViewHolder {
        return CityViewHolder(View.inflate(parent.context, R.layout.item_city_row, null))
    }

    override fun getItemCount(): Int {
        return itemsList.size
    }

    override fun onBindViewHolder(holder: CityViewHolder, position: Int) {
        val city = itemsList[position]
        holder.txtTitle.text = "شهر ${city.city}"
        // Only the fmcg shops reach the nested list, while the scheduled button below searches all
        // shops.
        val list = city.shops?.filter {
            //فقط انبار های جت
            it.fmcg == 1
        }

        if (city.id == selectedId) {
            holder.txtTitle.setTextColor(
                holder.txtTitle.context.resources.getColor(R.color.black)
            )
            holder.card.setCardBackgroundColor(
                holder.txtTitle.context.resources.getColor(R.color.white))
            // Any hasMap value other than 1, including 0, chooses the nested store list over the
            // buttons.
            if (city.hasMap != 1) {
                holder.llButtons.visibility = View.GONE
                holder.rclStoreList.visibility = View.VISIBLE
                holder.rclStoreList.adapter = StoreListAdapter(
                    list ?: listOf()
                ).setOnClickListener(object : StoreListAdapter.OnClickListener {
                    override fun onClickJet(warehouse: Warehouse) {
                        onClickListener?.onClickJet(city, warehouse)
                    }

                    override fun onClickScheduled(warehouse: Warehouse) {
                        onClickListener?.onClickScheduled(city, warehouse)
                    }
                })
                holder.rclStoreList.layoutManager = LinearLayoutManager(
                    holder.rclStoreList.context
                )
            } else {
                // Holders are recycled, so the nested list left from an earlier city is cleared
                // before the buttons are shown.
                holder.rclStoreList.adapter = null
                holder.rclStoreList.layoutManager = null
                holder.rclStoreList.visibility = View.GONE
                holder.llButtons.visibility = View.VISIBLE

                // خرید شهر تهران مگاسنتر ------------------------------------------------------
                holder.btnJet.setOnClickListener {
                    onClickListener?.onClickJetTehran(city)
                }
                // خرید شهر تهران مگاسنتر ------------------------------------------------------
                holder.btnScheduled.setOnClickListener {
                    // Takes the first shop carrying the fixed code; a toast is shown when no shop
                    // matches and also when no listener is set.
                    val scheduledStore = city.shops?.firstOrNull { store -> store.code == Consts.STATIC_WAREHOUSE_CODE_FMCG }
                    if (scheduledStore != null && onClickListener != null) {
                        onClickListener?.onClickScheduled(city, scheduledStore)
                    } else {
                        //اگر انبار مرکزی یافت نشد
                        Toast.makeText(holder.btnScheduled.context,"انبار مرکزی یافت نشد!",Toast.LENGTH_SHORT).show()
                    }
                }

                // The scheduled button appears only for the city with the fixed id; every other
                // mapped city shows just the jet button.
                if(city.id == Consts.STATIC_TEHRAN_ID) {
                    // نشان دادن دکمه خرید زمانبندی شده
                    holder.btnScheduled.visibility = View.VISIBLE
                }else{
                    // عدم نشان دادم دکمه خرید زمانبندی شده
                    holder.btnScheduled.visibility = View.GONE
                }

            }

        } else {
            // Collapsed style: the buttons and nested list are reset because this holder may have
            // shown an open city before.
            holder.txtTitle.setTextColor(
                holder.txtTitle.context.resources.getColor(R.color.white)
            )
            holder.card.setCardBackgroundColor(
                holder.txtTitle.context.resources.getColor(R.color.colorSubmit))

            holder.llButtons.visibility = View.GONE
            holder.rclStoreList.adapter = null
            holder.rclStoreList.layoutManager = null
            holder.rclStoreList.visibility = View.GONE

        }
        holder.itemView.setOnClickListener {
            // Toggle: with selectedId 5, tapping city 5 gives -1 and closes it, while tapping city
            // 7 gives 7, and the full refresh below closes city 5.
            selectedId = selectedId.let { currentId ->
                if (currentId == city.id)
                    -1
                else
                    city.id
            }
            this.notifyDataSetChanged()
        }
    }

    /**
     * Applies the same fmcg filter as the constructor but keeps selectedId unchanged, so an open
     * city stays open if it is still in the new list.
     */
    fun setList(list: List<City>) {
        itemsList.clear()
        itemsList.addAll(list.filter { city ->
            !city.shops.isNullOrEmpty() && city.shops!!.filter {
                it.fmcg == 1
            }.isNotNullAndEmpty()
        })
        this.notifyDataSetChanged()
    }

    class CityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
        val card: CardView = itemView.findViewById(R.id.card)
        val rclStoreList: RecyclerView = itemView.findViewById(R.id.rclStoreList)
        val llButtons: LinearLayout = itemView.findViewById(R.id.llButtons)
        val btnScheduled: Button = itemView.findViewById(R.id.btnScheduled)
        val btnJet: Button = itemView.findViewById(R.id.btnJet)
    }

    /**
     * Returns the adapter itself, so it can be chained onto the constructor call.
     */
    fun setOnClickListener(listener: OnClickListener?) = apply {
        this.onClickListener = listener
    }

    /**
     * Rows with a map report jet through onClickJetTehran, which passes no warehouse, while nested
     * store rows pass the tapped warehouse.
     */
    interface OnClickListener {
        fun onClickJet(city: City, warehouse: Warehouse)
        fun onClickJetTehran(city: City)
        fun onClickScheduled(city: City, warehouse: Warehouse)
    }
}
