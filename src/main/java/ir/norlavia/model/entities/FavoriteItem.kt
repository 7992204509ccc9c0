package ir.norlavia.model.entities

import com.google.gson.Gson

data class FavoriteItem(var pkp_id:String,var product_id: String,var productName: String,var image: String,var isFmcg:Int) {
    override fun toString(): String {
        // Returns the Gson JSON of all five fields instead of the data-class default.
        return Gson().toJson(this)
    }
}
