/*
 * Carries the link-handling result that ForbiddenKit posts as a non-sticky event.
 */
package com.allania.lvs.connect.forbidden

data class HandleLinkEvent(val handleLinkSuccess: Boolean = false)
