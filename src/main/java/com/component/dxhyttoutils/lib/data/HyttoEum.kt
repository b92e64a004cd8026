package com.component.dxhyttoutils.lib.data

class HyttoEum {
    /** The app a component works for. */
    enum class AppCode {
        CONNECT,
    }
}
