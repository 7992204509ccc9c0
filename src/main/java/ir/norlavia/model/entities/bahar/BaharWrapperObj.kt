/*
 * Pairs a status string with a single-object response that may be null.
 */
package ir.norlavia.model.entities.bahar

class BaharWrapperObj<T>(val status: String, val data: BaharPublicResponseObj<T>?)
