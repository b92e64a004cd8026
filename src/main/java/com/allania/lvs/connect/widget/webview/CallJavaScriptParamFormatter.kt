/*
 * A function object that puts a value's string form in single quotes, so 42 becomes '42'.
 */
package com.allania.lvs.connect.widget.webview

internal object CallJavaScriptParamFormatter : (Any) -> CharSequence {
    override fun invoke(p1: Any): CharSequence {
        return "'${p1}'"
    }

}
