/*
 * Writes image bytes, as given, to a .png entry in the device's DCIM/<application name> folder
 * after asking for storage write permission through its own XlPermissionCheck. SavePictureToAlbum
 * keeps the bytes and starts a PERMISSION_XLPHOTO request, and the Activity must forward its
 * permission results to onRequestPermissionsResult. When the check reports back, a grant runs
 * SaveToAlbum with the kept bytes and a denial reports failure. The listener receives the outcome
 * under XLSDK_PHOTO_SAVE_STATE as "1" or "0".
 */
package com.dalrovel.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class XlPhoto
{
    private static final String TAG = "XlPhoto";
    private static final String XL_PHOTO_SAVE_STATE = "XLSDK_PHOTO_SAVE_STATE";

    XlPermissionCheck m_kPermission;
    /**
     * Static and kept equal to XlPermissionCheck.m_MainAC, which the permission check instance
     * reads.
     */
    static Activity m_MainAC;

    public interface OnEventListener
    {
        void onEventCall(String keyName, String... params);
    }

    OnEventListener m_OnEventListener = null;

    public void setOnEventListener(OnEventListener listener)
    {
        m_OnEventListener = listener;
    }

    void notifyOnEventListener(String keyName, String... params)
    {
        if (m_OnEventListener != null)
        {
            m_OnEventListener.onEventCall(keyName, params);
        }
    }

    XlPhoto(Activity ac)
    {
        m_MainAC = ac;

        // Permission
        m_kPermission = new XlPermissionCheck(m_MainAC);
        // Reacts only to PERMISSION_XLPHOTO results for WRITE_EXTERNAL_STORAGE, splitting
        // params[0] at the colon; "android.permission.WRITE_EXTERNAL_STORAGE:1" means granted.
        // Below API 23 the check reports this at once, so saving starts directly.
        m_kPermission.setOnEventListener(new XlPermissionCheck.OnEventListener()
        {
            @Override
            public void onEventCall(int requestCode, String... params)
            {
                if (requestCode != XlPermissionCheck.PERMISSION_XLPHOTO) return;
                String[] kResult = params[0].split(":");
                switch (kResult[0])
                {
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    {
                        if (kResult[1].contentEquals("1"))
                        {
                            SaveToAlbum(m_aImgData);
                        }
                        else
                        {
                            Log.i(TAG, "storage permission denied!");
                            notifyOnEventListener(XL_PHOTO_SAVE_STATE, "0");
                        }
                        break;
                    }
                }

            }
        });
    }

    static XlPhoto m_Inst;

    public static XlPhoto getInstance(Activity ac)
    {
        if (m_Inst == null)
        {
            m_Inst = new XlPhoto(ac);
        }
        else
        {
            // A recreated Activity replaces the destroyed one, here and in its permission check.
            m_MainAC = XlPermissionCheck.m_MainAC = ac;
        }
        return m_Inst;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        m_kPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Bytes waiting for the permission outcome; the listener passes them to SaveToAlbum.
     */
    byte[] m_aImgData;
    public void SavePictureToAlbum(byte[] imgData)
    {
        m_aImgData = imgData;
        m_kPermission.RequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, XlPermissionCheck.PERMISSION_XLPHOTO);
    }

    /**
     * From API Q it inserts a MediaStore entry with a relative DCIM path and writes through the
     * content resolver, so no folder is created. On earlier versions it writes a file under the
     * public DCIM directory and creates the app folder if it is absent. The name is IMG_ followed
     * by the current time in milliseconds.
     */
    void SaveToAlbum(byte[] imgData)
    {
        String imgName = "IMG_" + System.currentTimeMillis() + ".png";
        Log.d(TAG, "imgName: " + imgName + " size: " + imgData.length);

        OutputStream output = null;
        try
        {
            if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.Q)
            {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, imgName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + XlUtil.getApplicationName(m_MainAC));
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver resolver = m_MainAC.getContentResolver();
                Uri insertUri = resolver.insert(uri, values);
                output = resolver.openOutputStream(insertUri);
                Log.d(TAG, "insertUri: " + insertUri.toString());
                output.write(imgData);
                output.close();
            }
            else
            {
                String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + XlUtil.getApplicationName(m_MainAC);
                File folder = new File(imagesDir);
                if (!folder.exists())
                    folder.mkdir();
                File file = new File(imagesDir, imgName);
                Log.d(TAG, "imagesDir: " + file.getAbsolutePath());
                output = new FileOutputStream(file);

                output.write(imgData);
                output.close();
            }
            // Reached only after the bytes are written and the stream is closed.
            notifyOnEventListener(XL_PHOTO_SAVE_STATE, "1");
        }
        catch (SecurityException | FileNotFoundException e)
        {
            Log.i(TAG, "storage permission denied!");
            e.printStackTrace();
            notifyOnEventListener(XL_PHOTO_SAVE_STATE, "0");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            notifyOnEventListener(XL_PHOTO_SAVE_STATE, "0");
        }
    }


}
