package ir.norlavia.model.entities

/**
 * The error body the server sends with a non-2xx status: {"data":{"message":"..."}}.
 */
class ErrorWrapper(val data: ErrorModel)
