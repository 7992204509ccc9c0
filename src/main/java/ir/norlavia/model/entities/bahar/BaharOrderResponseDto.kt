/*
 * Order response whose status and two payloads come from the JSON keys status, data and
 * data-bahar; each payload defaults to a fresh instance.
 */
package ir.norlavia.model.entities.bahar

import com.google.gson.annotations.SerializedName

data class BaharOrderResponseDto(
    @field:SerializedName("status")
    var status: String? = null,

    @field:SerializedName("data")
    var refahData: RefahData? = RefahData(),

    @field:SerializedName("data-bahar")
    var dataBahar: DataBahar? = DataBahar()
)
