/*
 * Empty singleton object that declares no members or behaviour.
 */
package com.component.dxrouter

object DXRouter
