/*
 * Holds a shared camera output file with its Uri, and default settings for bitmap compression.
 */
package com.allania.lvs.connect.util;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

public class ImageCompressUtils {

    //拍照暂存的文件及其Uri
    public static File cameraFile;
    public static Uri cameraUri;

    /**
     * Each construction reassigns the static cameraFile and cameraUri, which stay null until then.
     */
    public ImageCompressUtils() {
        cameraUri = Uri.fromFile(cameraFile = WearUtils.getFile("camera.jpg"));
    }

    public static class CompressOptions {
        //压缩的目标宽度
        public int maxWidth = 800;
        //压缩的目标高度
        public int maxHeight = 800;
        //压缩后图片格式
        public Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        //图片质量
        public int quality = 30;
    }

}
