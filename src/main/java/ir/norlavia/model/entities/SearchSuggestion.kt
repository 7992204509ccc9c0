package ir.norlavia.model.entities

data class SearchSuggestion(
    val Category_id: String?,
    val Category_title: String,
    val Count: String,
    val Product_title: String
)
