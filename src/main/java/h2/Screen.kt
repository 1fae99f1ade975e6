package h2

/** The destinations of the main navigation. */
enum class Screen(val route: String) {
    /**
     * The routes are the navigation keys, so each must stay unique.
     */
    HOME("home"),
    MY_DESIGNS("my_designs"),
    SAVED("saved"),
}
