package ir.norlavia.model.entities

import com.google.gson.annotations.SerializedName

/**
 * The base data object class to extend.
 */
open class BaseDataEntity {

    /**
     * The message from remote response
     */
    @SerializedName("message")
    var message: String? = null
        /**
         * Gson fills this by reflection; Kotlin callers can read it but not assign it.
         */
        private set

}
