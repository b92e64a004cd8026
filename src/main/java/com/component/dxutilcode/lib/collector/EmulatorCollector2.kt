/*
 * Empty singleton object that declares no members or behaviour.
 */
package com.component.dxutilcode.lib.collector

object EmulatorCollector2
