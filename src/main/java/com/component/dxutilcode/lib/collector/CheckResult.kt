/*
 * Class with no fields or methods, and its companion object is empty too.
 */
package com.component.dxutilcode.lib.collector

class CheckResult {

    companion object
}
