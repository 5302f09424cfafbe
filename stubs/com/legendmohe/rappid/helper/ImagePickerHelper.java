package com.legendmohe.rappid.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.legendmohe.rappid.util.ImageUtil;
import com.legendmohe.rappid.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Replacement for the rappid image picker: takes a picture with the camera app or picks one from
 * the gallery, copies it into the app's cache, writes a thumbnail beside it, shows the thumbnail
 * in the selected image view and hands both file paths to the listener. The host activity
 * forwards its results, permission answers and saved state.
 */
public class ImagePickerHelper {
    private static final String TAG = "ImagePickerHelper";

    private static final int REQUEST_CODE_CAMERA = 0x5A01;
    private static final int REQUEST_CODE_GALLERY = 0x5A02;
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 0x5A03;
    private static final int THUMBNAIL_SIZE = 480;
    private static final String STATE_SELECTED_VIEW_ID = "ImagePickerHelper.selectedViewId";

    public interface ImagePickerHelperListener {
        void onImagePicked(ImageView selectedImageView, String imagePath, String thumbnailPath);

        void onUserDeniedPermission();
    }

    private final AppCompatActivity mActivity;
    private ImageView mSelectedImageView;
    private ImagePickerHelperListener mListener;

    public ImagePickerHelper(AppCompatActivity activity) {
        this(activity, null);
    }

    public ImagePickerHelper(AppCompatActivity activity, ImageView selectedImageView) {
        mActivity = activity;
        mSelectedImageView = selectedImageView;
    }

    public void setListener(ImagePickerHelperListener listener) {
        mListener = listener;
    }

    public void setSelectedImageView(ImageView selectedImageView) {
        mSelectedImageView = selectedImageView;
    }

    public void pickFromCamera() {
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CODE_CAMERA_PERMISSION);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } else {
            LogUtil.w(TAG, "no camera app");
        }
    }

    public void pickFromGalary() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        mActivity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_GALLERY);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_CAMERA_PERMISSION) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickFromCamera();
        } else if (mListener != null) {
            mListener.onUserDeniedPermission();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode != REQUEST_CODE_CAMERA && requestCode != REQUEST_CODE_GALLERY)
                || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        try {
            File imageFile = new File(mActivity.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
            if (requestCode == REQUEST_CODE_CAMERA) {
                Bitmap bitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
                if (bitmap == null) {
                    return;
                }
                ImageUtil.saveBitmapToFile(bitmap, imageFile.getAbsolutePath(), Bitmap.CompressFormat.JPEG, 90);
            } else {
                copyUriToFile(data.getData(), imageFile);
            }
            File thumbnailFile = new File(mActivity.getCacheDir(), "thumb_" + imageFile.getName());
            Bitmap thumbnail = ImageUtil.scaleImageFile(mActivity, Uri.fromFile(imageFile),
                    THUMBNAIL_SIZE, THUMBNAIL_SIZE, ImageView.ScaleType.FIT_CENTER);
            if (thumbnail == null) {
                thumbnail = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            }
            ImageUtil.saveBitmapToFile(thumbnail, thumbnailFile.getAbsolutePath(), Bitmap.CompressFormat.JPEG, 90);
            if (mSelectedImageView != null) {
                mSelectedImageView.setImageBitmap(thumbnail);
            }
            if (mListener != null) {
                mListener.onImagePicked(mSelectedImageView, imageFile.getAbsolutePath(), thumbnailFile.getAbsolutePath());
            }
        } catch (IOException | RuntimeException e) {
            LogUtil.e(TAG, "onActivityResult: cannot read picked image", e);
        }
    }

    private void copyUriToFile(Uri uri, File file) throws IOException {
        InputStream in = mActivity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (mSelectedImageView != null) {
            outState.putInt(STATE_SELECTED_VIEW_ID, mSelectedImageView.getId());
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null || !savedInstanceState.containsKey(STATE_SELECTED_VIEW_ID)) {
            return;
        }
        View view = mActivity.findViewById(savedInstanceState.getInt(STATE_SELECTED_VIEW_ID));
        if (view instanceof ImageView) {
            mSelectedImageView = (ImageView) view;
        }
    }
}
