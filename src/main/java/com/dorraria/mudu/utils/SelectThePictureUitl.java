/*
 * Starts the system crop screen for an image file. It records in the static PictureFilePath where
 * the cropped 300×300 square JPEG will be written, so the caller reads that path when request code
 * 3023 returns.
 */
package com.dorraria.mudu.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.dorraria.mudu.Conf;

import java.io.File;

/**
 * 选图后的裁剪：系统裁剪页面把结果写入 PictureFilePath，结果以请求码 3023 返回
 */
public class SelectThePictureUitl {

    private static final int PHOTO_CROP_WITH_DATA = 3023;

    /** 裁剪后图片的路径 */
    public static String PictureFilePath;

    public static void doPickPhotoFromGalleryWithCrop(Activity activity, String path) {
        File dir = new File(Conf.sdCardCacheRootPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The same file name is used on each call, so a new crop replaces the previous one.
        PictureFilePath = new File(dir, "head_photo.jpg").getPath();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        // No bitmap comes back in the result intent; the image is only in the EXTRA_OUTPUT file.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PictureFilePath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, PHOTO_CROP_WITH_DATA);
    }
}
