/*
 * Turns an HTTP command request into toy commands, and serves the current toy list as JSON.
 * handleCommand reads the t, v, r, a and sec parameters with slashes removed and logs the request.
 * It then checks the request through WebWorks.checkCommand, builds the outgoing string with
 * buildSendCommand, and sends it to one toy or to every connected toy. getNowToysJson reads the
 * toys from the shared BtWork and keys each one by the lowercased last segment of its deviceType.
 * BtWork and WebWorks are both resolved lazily on first use, so MyApplication.localServer must
 * exist before either method runs.
 */
package com.allania.lvs.connect.works.browser

import android.util.Log
import com.koushikdutta.async.http.Multimap
import com.allania.btservice.work.BtWork
import com.allania.lvs.connect.bean.Toy
import com.allania.lvs.connect.socketio.LogManagerImpl
import com.allania.lvs.connect.socketio.SocketIoUtil
import com.allania.lvs.connect.util.LanApiCommandUtil
import com.allania.lvs.connect.util.MyApplication
import com.allania.lvs.connect.util.NewCommandChangeUtil
import com.allania.lvs.connect.util.WearUtils
import com.allania.lvs.connect.works.plugins.WebWorks
import java.util.LinkedHashMap
import java.util.Locale

object JsResponseKit {
    private val btWork: BtWork by lazy { WearUtils.instance.getBtWork() }
    private val works: WebWorks by lazy { MyApplication.localServer.webWorks }

    @JvmStatic
    fun handleCommand(command: String, paramMap: Multimap) {
        // Browser favicon requests reach this same handler and are dropped before any logging or
        // checking.
        if (command == "favicon.ico") return

        // Each parameter has its slashes stripped, so "abc/" becomes "abc". A missing parameter
        // stays null, and a null toyId leaves toy null.
        val toyId = paramMap.getString("t")?.replace("/", "")
        val toy = toyId?.run { btWork.getToyByDeviceId(this) }
        val toyType = toy?.type.orEmpty()
        // An unknown toy gives empty type and id strings, which here feed only the log message.
        val deviceId = toy?.run { getDeviceTypeMac(deviceType) }.orEmpty()

        val value = paramMap.getString("v")?.replace("/", "")
        val rotate = paramMap.getString("r")?.replace("/", "")
        val air = paramMap.getString("a")?.replace("/", "")
        val sec = paramMap.getString("sec")?.replace("/", "")

        val formatParams = formatParams(value, rotate, air)

        Log.d("responseCommand", "responseCommand http.service.-----toyId:$toyId value:$value rotate:$rotate air:$air sec:$sec")
        val msg = "receive command for local to $toyType with $command $value ,id:$deviceId".let {
            // Commands listed in commandAliases are logged with v, r and a in the formatted form.
            // All other commands log only the raw value.
            if (NewCommandChangeUtil.commandAliases[command] != null) {
                "receive command for local to $toyType with $command $formatParams ,id:$deviceId"
            } else {
                it
            }
        }
        LogManagerImpl.getInstance().sendLog(SocketIoUtil.SOCKET_CODE_FOURTEEN, msg)

        val code = works.checkCommand(command, toyId, value, rotate, air, sec)
        // Any code other than 200 is reported with the raw toyId, and the method returns before
        // the command is counted as received.
        if (code != 200) {
            LogManagerImpl.getInstance().reportOrderFailure(command, toyId, code)
            return
        }
        LanApiCommandUtil.getInstance().recordCommandReceived()
        val sendCommand = works.buildSendCommand(command, value, rotate, air, sec)

        Log.d("responseCommand", "sendCommand :$sendCommand")
        // A built command that carries an error marker is reported with code 404 against the
        // resolved device id and is not sent.
        if (hasErrorMarker(sendCommand)) {
            //Only error callback
            LogManagerImpl.getInstance().reportOrderFailure(sendCommand, deviceId, 404)
            return
        }
        // An empty built command is dropped without a report, although it has already been counted
        // as received.
        if (sendCommand.isEmpty()) return

        sendCommandToToys(command, value, rotate, air, sec, sendCommand, toyId, toy)
    }

    @JvmStatic
    fun getNowToysJson(): String {
        // Returns an empty string, not a JSON body, when BtWork gives null or no toys.
        val toyList: List<Toy> = btWork.getToys() ?: return ""
        if (toyList.isNullOrEmpty()) return ""
        val toysInfo = LinkedHashMap<String, Map<String, Any>>()
        for (toyInfo in toyList) {
            val toyDeviceType = toyInfo.deviceType ?: ""
            var toyId = ""
            if (toyDeviceType.isNotEmpty()) {
                // The deviceType is split on colons, with trailing empty parts dropped. Only
                // exactly three parts give an id: "A:B:C1D2;" gives "c1d2". Otherwise the id stays
                // empty, and toys with the same id overwrite each other, so the later one wins.
                toyId = toyDeviceType.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().let { toySplit ->
                    if (toySplit.size != 3) return@let toyId
                    return@let toySplit[2].lowercase(Locale.getDefault()).let {
                        if (it.endsWith(";")) it.substring(0, it.length - 1) else it
                    }
                }
            }
            // Status is 1 for a selected simple toy. Otherwise it is 1 or 0, following BtWork's
            // connection state for the toy's address.
            var toyStatus =
                if (toyInfo.simpleToy == 1 && toyInfo.isSelect()) 1 else -1
            if (toyStatus == -1) {
                toyStatus =
                    if (btWork.isToyConnected(toyInfo.address)) 1 else 0
            }
            val toyNick = toyInfo.reName ?: ""
            val firmwareVersion = if (toyInfo.version == null) "" else toyInfo.version.toString()
            // A battery of zero or less is reported as -1.
            val toyBattery = if (toyInfo.battery > 0) toyInfo.battery else -1
            toysInfo[toyId] = mapOf(
                "id" to toyId,
                "name" to toyInfo.realType,
                "nickName" to toyNick,
                "version" to toyInfo.generationVersion,
                "fVersion" to firmwareVersion,
                "status" to toyStatus,
                "battery" to toyBattery
            )
        }
        // The LinkedHashMap keeps the toys in list order inside the JSON data object.
        val jsonMap = mapOf(
            "type" to "OK",
            "data" to toysInfo,
            "code" to 200
        )
        return WearUtils.gson.toJson(jsonMap)
    }

    /**
     * Joins the non-empty values with " ," in v, r, a order. For example, v=5, r=null, a=3 gives
     * "v=5 ,a=3", and all empty gives "".
     */
    private fun formatParams(value: String?, rotate: String?, air: String?): String {
        var formatParams = ""
        if (!value.isNullOrEmpty()) formatParams = "v=$value"
        if (!rotate.isNullOrEmpty())
            formatParams = if (formatParams.isEmpty()) "r=$rotate" else "$formatParams ,r=$rotate"
        if (!air.isNullOrEmpty())
            formatParams = if (formatParams.isEmpty()) "a=$air" else "$formatParams ,a=$air"
        return formatParams
    }

    /**
     * True when the built command contains xx, vx, rx, ax or tx anywhere in it.
     */
    private fun hasErrorMarker(sendCommand: String): Boolean {
        return sendCommand.contains("xx") || sendCommand.contains("vx") || sendCommand.contains("rx") || sendCommand.contains(
            "ax"
        ) || sendCommand.contains("tx")
    }

    private fun sendCommandToToys(
        command: String,
        value: String?,
        rotate: String?,
        air: String?,
        sec: String?,
        sendCommand: String,
        toyId: String?,
        toy: Toy?
    ) {
        val trimIndent = """method = sendCommandToToys, 
                command :$command
                value :$value
                rotate :$rotate
                air :$air
                sec :$sec
                sendCommand :$sendCommand
                toyId :$toyId
                toy :${WearUtils.gson.toJson(toy)}
                """.trimIndent()
        Log.d("responseCommand", trimIndent)
        // With no toy id, the command goes to each toy in nowToysConnectList. A toy is skipped
        // only when the command's rule in commandOrders has a toy list that lacks the toy's type.
        if (toyId.isNullOrEmpty()) {
            var code: Int
            for (toyItem in btWork.nowToysConnectList) {
                val rule = WebWorks.commandOrders[command]
                if (rule != null && rule.toy != null && !rule.toy.contains(toyItem.type)) {
                    continue
                }
                code = NewCommandChangeUtil.sendCommand(
                    command,
                    value,
                    rotate,
                    air,
                    sec,
                    sendCommand,
                    toyItem
                )
                // Every send result, whatever its code, is passed to reportOrderFailure together
                // with that toy's device id.
                LogManagerImpl.getInstance()
                    .reportOrderFailure(
                        sendCommand,
                        toyItem.getDeviceTypeMac(toyItem.deviceType),
                        code
                    )
            }
        } else {
            // With a toy id, the toy looked up earlier is passed on even if the lookup returned
            // null, and the reported device id is then null.
            val code =
                NewCommandChangeUtil.sendCommand(command, value, rotate, air, sec, sendCommand, toy)
            LogManagerImpl.getInstance()
                .reportOrderFailure(
                    sendCommand,
                    if (toy != null) toy.getDeviceTypeMac(toy.deviceType) else null,
                    code
                )
        }
    }
}
