/*
 * Shows provinces as cards and lets the user expand one to pick a city or shop. setList fills
 * itemsList, chooses the province to open from the selected warehouse, and remembers the shop
 * carrying Consts.STATIC_WAREHOUSE_CODE_FMCG. onBindViewHolder then styles each card by whether
 * its name equals selectedProvince and by selectedSaleType. Expanded cards get a nested list from
 * initChildrenList, and that list's clicks are relayed to OnClickListener. Tapping a card toggles
 * selectedProvince and rebinds every row.
 */
package ir.norlavia.modules.selectCity

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import ir.jalnonex.helpers.isNotNullAndEmpty
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.City
import ir.norlavia.model.entities.Province
import ir.norlavia.model.entities.Warehouse

class ProvinceListAdapter(val selectedSaleType: String) :
    RecyclerView.Adapter<ProvinceListAdapter.ProvinceViewHolder>() {
    private val itemsList = mutableListOf<Province>()
    private var onClickListener: OnClickListener? = null
    private var search: String? = null
    /**
     * Holds the name of the one expanded province, or null. Rows are matched by name, so provinces
     * sharing a name expand together.
     */
    private var selectedProvince: String? = null
    private var selectedWarehouse: Warehouse? = null
    /**
     * setList sets this to a shop whose code is Consts.STATIC_WAREHOUSE_CODE_FMCG. If several
     * shops match, the last one met while walking provinces, cities and shops wins.
     */
    private var centralNotFmcgWarehouse: Warehouse? = null

    /**
     * Every callback is made through a nullable reference, so without a listener the clicks do
     * nothing.
     */
    interface OnClickListener {
        fun onSelectFmcgJetTehran(city: City)
        fun onSelectFmcgJet(city: City, warehouse: Warehouse)
        fun onSelectFmcgScheduled(city: City, warehouse: Warehouse)
        fun onSelectNotFmcg(warehouse: Warehouse)
    }

    class ProvinceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
        val imgImage: ImageView = itemView.findViewById(R.id.imgProvinceImage)
        val rclChildList: RecyclerView = itemView.findViewById(R.id.rclChildList)
        val btnOnlineStore: Button = itemView.findViewById(R.id.btnOnlineStore)
        val chkCityStore: CheckBox = itemView.findViewById(R.id.chkCityStore)
        val llButtons: LinearLayout = itemView.findViewById(R.id.llButtons)
        val card: CardView = itemView.findViewById(R.id.card)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProvinceViewHolder {
        val itemView = View.inflate(parent.context, R.layout.tree_province_item, null)
        return ProvinceViewHolder(itemView)
    }

    override fun getItemCount(): Int = itemsList.size

    /**
     * Builds a fresh nested adapter on each call, so a reused row never keeps another province's
     * children.
     */
    private fun initChildrenList(rclChildList: RecyclerView, province: Province) {
        rclChildList.layoutManager = LinearLayoutManager(rclChildList.context)
        val cities = province.cities ?: emptyList()
        // The first sale type lists only cities with at least one shop whose fmcg is 1. The three
        // city callbacks are relayed one to one.
        if (selectedSaleType == "سوپرمارکتی") {
            val adapter = CityRowComplexAdapter(
                cities.filter { city -> city.shops?.filter { it.fmcg == 1 }.isNotNullAndEmpty() },
                selectedWarehouse
            )
                .setOnClickListener(object : CityRowComplexAdapter.OnClickListener {
                    override fun onClickJet(city: City, warehouse: Warehouse) {
                        onClickListener?.onSelectFmcgJet(city, warehouse)
                    }

                    override fun onClickJetTehran(city: City) {
                        onClickListener?.onSelectFmcgJetTehran(city)
                    }

                    override fun onClickScheduled(city: City, warehouse: Warehouse) {
                        onClickListener?.onSelectFmcgScheduled(city, warehouse)
                    }
                })
            rclChildList.adapter = adapter
        } else {
            // The other sale types flatten all cities' shops into one list. The list keeps shops
            // with notfmcg equal to 1 and drops the static-code warehouse that the online-store
            // button sends. For example, shops A (notfmcg 1), B (notfmcg 0) and C (notfmcg 1) give
            // [A, C].
            val shops = ArrayList<Warehouse>()
            cities.map { city -> city.shops?.let { shops.addAll(it.filter { it.notfmcg == 1 && it.code != Consts.STATIC_WAREHOUSE_CODE_FMCG }) } }
            val adapter = ShopInCityAdapter(shops).setOnClickListener(
                object : ShopInCityAdapter.OnClickListener {
                    override fun onClick(warehouse: Warehouse) {
                        onClickListener?.onSelectNotFmcg(warehouse)
                    }
                })
            rclChildList.adapter = adapter
        }
    }

    /**
     * Holders are reused, so every branch sets visibility, colours and listeners explicitly.
     * Otherwise a row could keep the look of the province it showed before.
     */
    override fun onBindViewHolder(holder: ProvinceViewHolder, position: Int) {
        val province = itemsList[position]
        holder.txtTitle.text = "استان " + province.name
        holder.chkCityStore.isChecked = false
        Glide.with(holder.imgImage.context)
            .load("http://store.example" + province.image)
            .transition(DrawableTransitionOptions.withCrossFade())
            .centerInside()
            .into(holder.imgImage)
        // The buttons row appears only for the second sale type, and only on the selected
        // province. Its check box shows only if some city there has a shop with notfmcg equal to
        // 1.
        if (selectedSaleType == "لوازم خانگی" && selectedProvince == province.name) {
            holder.llButtons.visibility = View.VISIBLE
            val shops = ArrayList<Warehouse>()
            province.cities?.map { city -> city.shops?.let { shops.addAll(it.filter { it.notfmcg == 1 }) } }
            if (shops.isNotEmpty()) holder.chkCityStore.visibility = View.VISIBLE
            else holder.chkCityStore.visibility = View.GONE
        } else holder.llButtons.visibility = View.GONE

        if (selectedProvince == province.name) {
            holder.card.setCardBackgroundColor(holder.txtTitle.context.resources.getColor(R.color.white))
            holder.imgImage.setColorFilter(null)
            holder.imgImage.alpha = 1f

            // The first sale type expands the selected province's cities right away. Other types
            // keep the nested list hidden until the check box is ticked.
            if (selectedSaleType == "سوپرمارکتی") {
                holder.rclChildList.visibility = View.VISIBLE
                initChildrenList(holder.rclChildList, province)
                holder.txtTitle.setTextColor(holder.txtTitle.context.resources.getColor(R.color.black))
            } else {
                holder.rclChildList.visibility = View.GONE
                holder.rclChildList.layoutManager = null
                holder.rclChildList.adapter = null
                holder.txtTitle.setTextColor(holder.txtTitle.context.resources.getColor(R.color.darkGrayText))
            }
        } else {
            // Unselected rows drop their nested adapter and are greyed out. Saturation 0 makes the
            // image grayscale and alpha 0.5 halves its opacity.
            holder.rclChildList.visibility = View.GONE
            holder.rclChildList.layoutManager = null
            holder.rclChildList.adapter = null
            holder.txtTitle.setTextColor(holder.txtTitle.context.resources.getColor(R.color.darkGrayText))
            holder.card.setCardBackgroundColor(holder.txtTitle.context.resources.getColor(R.color.white_gray))
            // convert to black and white
            val matrix = ColorMatrix()
            matrix.setSaturation(0f)
            val filter = ColorMatrixColorFilter(matrix)
            holder.imgImage.colorFilter = filter
            holder.imgImage.alpha = .5f
        }
        // Ticking the box expands only this row's nested list and leaves selectedProvince
        // unchanged. Any later rebind unticks the box.
        holder.chkCityStore.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                holder.rclChildList.visibility = View.VISIBLE
                initChildrenList(holder.rclChildList, province)
                holder.txtTitle.setTextColor(holder.txtTitle.context.resources.getColor(R.color.black))
            } else {
                holder.rclChildList.visibility = View.GONE
                holder.rclChildList.layoutManager = null
                holder.rclChildList.adapter = null
                holder.txtTitle.setTextColor(holder.txtTitle.context.resources.getColor(R.color.darkGrayText))
            }
        }
        // Does nothing if setList found no shop with the static code.
        holder.btnOnlineStore.setOnClickListener {
            centralNotFmcgWarehouse?.let { warehouse -> onClickListener?.onSelectNotFmcg(warehouse) }
        }
        // Taps are ignored when the province's cities are null or empty. Tapping the open province
        // sets selectedProvince to null. notifyDataSetChanged then rebinds every row, so the
        // previously open card collapses.
        holder.itemView.setOnClickListener {
            if (province.cities?.isNotEmpty() == true) {
                holder.rclChildList.visibility = View.GONE
                holder.rclChildList.layoutManager = null
                holder.rclChildList.adapter = null
                holder.txtTitle.setTextColor(holder.txtTitle.context.resources.getColor(R.color.darkGrayText))
                selectedProvince = if (selectedProvince == province.name) null else province.name
                notifyDataSetChanged()
            }
        }
    }

    /**
     * The province opened first is the first one with a city holding a shop whose id equals
     * selectedWarehouse's id. If nothing matches, selectedProvince becomes null and every card
     * starts collapsed.
     */
    fun setList(list: List<Province>, search: String?, selectedWarehouse: Warehouse? = null ) {
        this.selectedWarehouse = selectedWarehouse
        selectedProvince = list.filter { it.cities?.filter { it.shops?.filter { it.id == selectedWarehouse?.id }.isNotNullAndEmpty() }.isNotNullAndEmpty() }.firstOrNull()?.name
        itemsList.clear()
        itemsList.addAll(list)
        // These map calls only scan every shop for the static code, and their results are
        // discarded.
        list.map { province ->
            province.cities?.map { city ->
                city.shops?.map {
                    if (it.code == Consts.STATIC_WAREHOUSE_CODE_FMCG) {
                        centralNotFmcgWarehouse = it
                    }
                }
            }
        }
        this.search = search
        notifyDataSetChanged()
    }

    fun setOnClickListener(listener: OnClickListener): ProvinceListAdapter {
        onClickListener = listener
        return this
    }
}
