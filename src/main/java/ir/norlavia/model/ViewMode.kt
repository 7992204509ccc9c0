package ir.norlavia.model

/**
 * The view mode of a screen.
 */
enum class ViewMode {
    /**
     * The content state is for all data loaded and ready to interact.
     */
    Content,

    /**
     * The error state is for occasions when mistakes or errors happen
     * while loading data and give user a chance to reload.
     */
    Error,

    /**
     * The loading state is for occasions when user has to wait for the data.
     */
    Loading,

    /**
     * Declared last, so its ordinal is 3; reordering the entries changes every later ordinal.
     */
    Unauthorized
}
