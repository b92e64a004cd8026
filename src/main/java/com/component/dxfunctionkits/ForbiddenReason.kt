package com.component.dxfunctionkits

/** Why the app may not be used here. */
enum class ForbiddenReason {
    REMOTE,
    LANGUAGE,
    REGION,
    MOBILE_NETWORK,
}
