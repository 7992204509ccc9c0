/*
 * Shows a category tree as nested lists, where each row can expand to show its children inline.
 * Expanding a row builds a new child TreeCategoryListAdapter in that row's inner RecyclerView, and
 * collapsing removes it. Each child adapter forwards clicks to its parent's listener, so a click
 * on a leaf at any depth reaches the listener set on the top adapter. isRoot only changes how rows
 * that have children are styled.
 */
package ir.norlavia.modules.menu

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import ir.norlavia.R
import ir.norlavia.model.entities.Category

/**
 * isRoot selects the top-level styling for rows that have children.
 */
class TreeCategoryListAdapter constructor(
    private var itemsList: List<Category>,
    private var isRoot: Boolean
) : RecyclerView.Adapter<TreeCategoryListAdapter.TreeCategoryViewHolder>() {

    /**
     * Set through setOnClickListener, and while it is null, leaf clicks do nothing.
     */
    private var onClickListener: OnClickListener? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TreeCategoryViewHolder {
        val view: View = View.inflate(parent.context, R.layout.tree_category_item, null)
        return TreeCategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: TreeCategoryViewHolder, position: Int) {
        val item = itemsList[position]
        val children = item.children
        holder.txtTitle.text = item.title
        Glide.with(holder.itemView.context).load("http://shop.example" + item.iconUrl)
            .transition(DrawableTransitionOptions.withCrossFade()).centerInside()
            .into(holder.imgLogo)
        // A recycled holder starts collapsed and in the layout's plain style.
        holder.isShowingChildList = false
        holder.rclChildList.visibility = View.GONE
        holder.imgArrow.rotation = 0f
        holder.rowCategory.background = null
        holder.txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
        holder.txtTitle.setTextColor(holder.itemView.context.resources.getColor(R.color.text_primary))
        // Non-null children show the arrow even when the list is empty. Root rows with children
        // get the green background and 16dip text, nested rows with children get black 14dip text,
        // and all other rows keep the reset style.
        if (children != null) {
            if (children.isNotEmpty() && isRoot) {
                holder.rowCategory.setBackgroundResource(R.drawable.bgx_green_light)
                holder.imgArrow.setVisibility(View.VISIBLE)
                holder.txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F)
                holder.txtTitle.setTextColor(
                    holder.itemView.context.resources.getColor(R.color.black)
                )
                holder.imgArrow.setBackgroundResource(R.drawable.ic_arrow_black)
            } else if (children.isNotEmpty() && !isRoot) {
                holder.txtTitle.setTextColor(
                    holder.itemView.context.resources.getColor(R.color.black)
                )
                holder.imgArrow.setBackgroundResource(R.drawable.ic_arrow_black)
                holder.txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F)
            }
            holder.imgArrow.setVisibility(View.VISIBLE)
        } else {
            holder.imgArrow.setVisibility(View.GONE)
        }
        holder.txtTitle.setOnClickListener {
            // The title toggles only a non-empty children list, and for a row whose children are
            // empty or null, the tap goes to the listener as a selection.
            if (children != null && children.isNotEmpty()) {
                if (holder.isShowingChildList) {
                    holder.isShowingChildList = false
                    holder.rclChildList.visibility = View.GONE
                    holder.imgArrow.animate().rotation(0f).start()
                    // Clearing the layout manager and adapter drops the child adapter, so the next
                    // expand builds a new one.
                    holder.rclChildList.layoutManager = null
                    holder.rclChildList.adapter = null
                } else {
                    holder.isShowingChildList = true
                    holder.rclChildList.visibility = View.VISIBLE
                    // Expanded rows turn the arrow to -90 degrees, and collapsed rows return it to
                    // 0.
                    holder.imgArrow.animate().rotation(-90f).start()
                    initChildrenList(holder.rclChildList, children, false)
                }
            } else {
                onClickListener?.onClick(item)
            }
        }

        holder.imgArrow.setOnClickListener {
            // Unlike the title, the arrow toggles any non-null children list, including an empty
            // one, and it never notifies the listener.
            if (children != null) {
                if (holder.isShowingChildList) {
                    holder.isShowingChildList = false
                    holder.rclChildList.visibility = View.GONE
                    holder.imgArrow.animate().rotation(0f).start()
                    holder.rclChildList.layoutManager = null
                    holder.rclChildList.adapter = null
                } else {
                    holder.isShowingChildList = true
                    holder.rclChildList.visibility = View.VISIBLE
                    holder.imgArrow.animate().rotation(-90f).start()
                    initChildrenList(holder.rclChildList, children, false)
                }
            }
        }
    }

    /**
     * Its only caller passes isRoot as false, so nested levels get nested styling. The child's
     * listener calls this adapter's current onClickListener, which passes a click up one level at
     * a time.
     */
    private fun initChildrenList(rclChildList: RecyclerView, children: List<Category>, isRoot: Boolean) {
        rclChildList.layoutManager = LinearLayoutManager(rclChildList.context)
        rclChildList.adapter = TreeCategoryListAdapter(children, isRoot)
            .setOnClickListener(object : OnClickListener {
                override fun onClick(category: Category) {
                    onClickListener?.onClick(category)
                }
            })
        rclChildList.requestFocus()
    }

    override fun getItemCount(): Int {
        return itemsList.size
    }

    /**
     * Returns this so the call can be chained onto construction, as initChildrenList does.
     */
    fun setOnClickListener(listener: OnClickListener): TreeCategoryListAdapter {
        this.onClickListener = listener
        return this
    }

    interface OnClickListener {
        fun onClick(category: Category)
    }

    class TreeCategoryViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val imgLogo: ImageView
        val imgArrow: ImageView
        val txtTitle: TextView
        val rclChildList: RecyclerView
        val rowCategory: RelativeLayout
        /**
         * Tracks whether this row's children are showing, and onBindViewHolder resets it to false
         * on every bind.
         */
        var isShowingChildList = false

        init {
            imgArrow = itemView.findViewById(R.id.img_arrow)
            imgLogo = itemView.findViewById(R.id.img_logo)
            txtTitle = itemView.findViewById(R.id.txt_title)
            rclChildList = itemView.findViewById(R.id.rclChildList)
            rowCategory = itemView.findViewById(R.id.rl_rowCategory)
        }
    }
}
