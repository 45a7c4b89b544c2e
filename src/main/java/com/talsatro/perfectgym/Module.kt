/*
 * The top-level sections. PGAppModelImpl starts at HOME until a ChooseModule event arrives.
 */
package com.talsatro.perfectgym

enum class Module {
    HOME,
    CLASSES
}
