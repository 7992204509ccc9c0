/*
 * Holds the server's error text, which may be null.
 */
package ir.norlavia.model.entities

class ErrorModel(val message: String?)
