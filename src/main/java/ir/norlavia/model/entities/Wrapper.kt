/*
 * Generic envelope carrying a status, an optional code, a typed payload and nullable errors.
 */
package ir.norlavia.model.entities

class Wrapper<T>(
    val status: String,
    var code: Int?,
    val data:T,
    val errors: ErrorModel?
)
