/*
 * File helpers: recursive delete, lookup under filesDir, and whole-file byte writes.
 */
package com.allania.lvs.connect.util

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object FilesKit {

    @JvmStatic
    fun deleteRecursively(file: File) {
        if(file.isFile){
            file.delete()
            return
        }
        val fileList = file.listFiles()
        // Children are deleted first because File.delete fails on a non-empty directory.
        if(!fileList.isNullOrEmpty()){
            for(childFile in fileList){
                deleteRecursively(childFile)
            }
            file.delete()
            return
        }
        // An empty directory is deleted; when listFiles returns null, as for a missing path,
        // nothing happens.
        if(fileList != null && fileList.isEmpty()){
            file.delete()
            return
        }
    }

    @JvmStatic
    fun getAppFile(fileName: String): File {
        return File(WearUtils.app.filesDir, fileName).apply {
            // create missing parent directories
            parentFile?.takeIf { !it.exists() }?.mkdirs()
        }
    }

    @JvmStatic
    fun writeBytes(file: File, response: ByteArray) {
        try {
            // Any existing content is replaced; an IOException is only printed, so callers cannot
            // tell that the write failed.
            FileOutputStream(file).use { it.write(response) }
        }catch (e: IOException){
            e.printStackTrace()
        }
    }
}
