/*
 * Reads and stores user-chosen toy nicknames. getNickName pulls a nickname from a JSON payload
 * keyed by the normalized, uppercased MAC address. renameToy applies the new name to toys already
 * discovered in memory, then updates or inserts the persisted rename record.
 */
package com.allania.lvs.connect.util

import com.allania.btservice.work.BtWork
import com.allania.lvs.connect.bean.ToyRename
import com.allania.lvs.connect.dao.DaoUtils
import org.json.JSONObject

object ToyNicknameUtil {
    @JvmStatic
    fun getNickName(jsonString: String, toyMac: String): String {
        // Malformed JSON, a missing "data" object or an absent MAC key all yield an empty string
        // instead of throwing.
        return runCatching<String> {
            JSONObject(jsonString)
                .optJSONObject("data")
                ?.optJSONObject(StringUtils.normalizeMacAddress(toyMac).uppercase())
                ?.optString("nickName")
                .orEmpty()
        }.getOrElse {
            ""
        }
    }

    /**
     * The BtWork instance is fetched only on the first rename.
     */
    private val btWork by lazy {
        BtWork.getInstance()
    }

    @JvmStatic
    fun renameToy(toyMac: String, nickName: String) {
        // The match ignores case against the raw MAC, so every discovered toy with that address is
        // renamed.
        btWork.foundToys.forEach {
            if (toyMac.equals(it.address, ignoreCase = true)) {
                it.reName = nickName
            }
        }
        // The lookup uses the normalized MAC: an existing record only gets its name changed,
        // otherwise a new one is created for the default user.
        DaoUtils.getToyRenameDao().findToyName(StringUtils.normalizeMacAddress(toyMac))?.also {
            it.name = nickName
            DaoUtils.getToyRenameDao().update(it)
        } ?: run {
            val rename = ToyRename().also {
                it.email = WearUtils.instance.defaultUser
                it.name = nickName
                it.address = toyMac
            }
            DaoUtils.getToyRenameDao().add(rename)
        }
    }
}
