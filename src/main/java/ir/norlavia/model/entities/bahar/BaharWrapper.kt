/*
 * Pairs a status string with a list response that may be null.
 */
package ir.norlavia.model.entities.bahar

class BaharWrapper<T>(val status: String, val data: BaharPublicResponse<T>?)
