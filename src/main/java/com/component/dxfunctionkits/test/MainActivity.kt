/*
 * Demo screen for the forbidden-use checks. On creation it sets the network base URL from an app
 * setting and handles any short link in the launching intent. It then wires one button to query
 * the forbidden state and another to toggle debug mode. Every ForbiddenUseApp call here passes
 * AppCodeType.CONNECT.
 */
package com.component.dxfunctionkits.test

import android.os.Bundle
import android.widget.Button
import androidx.activity.ComponentActivity
import com.component.dxfunctionkits.AppCodeType
import com.component.dxfunctionkits.ForbiddenUseApp
import com.component.dxfunctionkits.R
import com.component.dxhttp.NetworkUtil
import com.component.dxutilcode.lib.utils.LogUtils
import com.component.dxutilcode.lib.utils.ToastUtils
import com.allania.lvs.connect.util.WearUtils

class MainActivity : ComponentActivity() {
    /**
     * Starts false and is not saved in savedInstanceState, so a recreated activity goes back to
     * the "打开调试" label.
     */
    private var isDebug = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        // The placeholder base URL goes through the app setting componentDemoBaseUrl (tests: the stand-in).
        NetworkUtil.setBaseUrl(WearUtils.readSetting("componentDemoBaseUrl", "http:baidu.com"))

        // Runs after setContentView and the base URL setup. The callback only logs when handling
        // succeeded and does nothing on false.
        ForbiddenUseApp.handleShortLink(
            AppCodeType.CONNECT,
            intent
        ) { handleShortChainSuccess ->
            if (handleShortChainSuccess) {
                LogUtils.log("短链成功处理；已加入白名单")
            }
        }//短链接打开回调

        findViewById<Button>(R.id.btn1).apply {
            text = "检查封禁"
            setOnClickListener {
                // The toast text comes from takeIf. With showResult true it is "封禁APP == " plus
                // the reason name, or the text "null" when reason is null. With showResult false,
                // takeIf yields null and the elvis picks "不封禁APP".
                ForbiddenUseApp.checkForbidden(AppCodeType.CONNECT) { showResult, reason ->
                    // 封禁 状态
                    ("封禁APP == ${reason?.name}".takeIf { showResult }
                        ?: "不封禁APP").apply {
                        ToastUtils.showShort(this)
                    }
                }
            }
        }
        findViewById<Button>(R.id.btn2).apply {
            text = if (isDebug) "关闭调试" else "打开调试"
            setOnClickListener {
                // The label names the action the next tap will perform, so it flips together with
                // isDebug before the new value goes to setDebug.
                text = if (isDebug) {
                    isDebug = false;"打开调试"
                } else {
                    isDebug = true;"关闭调试"
                }
                ForbiddenUseApp.setDebug(isDebug)
            }
        }
    }
}
