/*
 * Carries the forbidden flag and reason that ForbiddenKit posts as a sticky event.
 */
package com.allania.lvs.connect.forbidden

import com.component.dxfunctionkits.ForbiddenReason

data class ForbiddenUseEvent(val isForbidden: Boolean = false, val reason: ForbiddenReason? = null)
