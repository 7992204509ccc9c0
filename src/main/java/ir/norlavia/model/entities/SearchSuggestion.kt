package ir.norlavia.model.entities

data class SearchSuggestion(
    val Category_id: String?,
    val Category_title: String,
    val Count: String,
    val Product_title: String
) {
    @get:JvmName("category_idAlias") val category_id get() = Category_id
    @get:JvmName("category_titleAlias") val category_title get() = Category_title
}
