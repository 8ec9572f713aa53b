package io.fenteno.ext

/**
 * Enums read from the presentation and back end JSON. The lowercase constants are their own JSON
 * names (PLYMoshiProvider adds their adapters with an unknown-value fallback).
 */
enum class ActionType {
    navigate, select_plan, select_presentation, open_presentation, purchase, restore, login, close, promo_code
}

/** The state of a component; its name is also the key of the component's style in `styles`. */
enum class ComponentState {
    normal, highlighted, selected, loading, focused
}

enum class Direction {
    vertical, horizontal
}

/** The component types of a presentation, as their "type" labels. */
enum class Type {
    vstack, hstack, zstack, scroll, carousel, video, image, lottie, label, spacer, loader, separator
}

enum class DistributionType {
    UNKNOWN, PAID, FAMILY_SHARED
}

enum class PLYReceiptStatus {
    VERIFYING, VALID, INVALID
}

enum class StoreType {
    NONE, GOOGLE_PLAY_STORE, AMAZON_STORE
}

/** What a paywall ended with, handed to the app's result handler when the paywall closes. */
enum class PLYProductViewResult {
    PURCHASED, RESTORED, CANCELLED
}
