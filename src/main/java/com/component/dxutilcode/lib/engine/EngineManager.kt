/*
 * Singleton whose only instance is built by Holder and exposed as instance.
 */
package com.component.dxutilcode.lib.engine

class EngineManager private constructor(){
    companion object{
        val instance : EngineManager = Holder.engineManager
    }
    object Holder{
        val engineManager = EngineManager()
    }
}
