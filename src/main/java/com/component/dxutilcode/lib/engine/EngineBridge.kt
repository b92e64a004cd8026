/*
 * Class with no members beyond an empty companion object.
 */
package com.component.dxutilcode.lib.engine

class EngineBridge {
    companion object
}
