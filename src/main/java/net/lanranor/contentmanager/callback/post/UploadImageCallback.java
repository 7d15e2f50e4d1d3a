/*
 * Handles the server's answer to an image upload. It seeds the image loader's disk and memory
 * caches with the local bitmap under the returned image URL, so that URL can later be shown
 * without fetching it. It then broadcasts the result together with the image and thumbnail URLs.
 * An empty image list or a failed call broadcasts false with empty URLs.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.graphics.Bitmap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.callback.post.jsonresponse.NewUploadImage;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UploadImageCallback implements Callback<NewUploadImage> {

    public static final String UPLOAD_IMAGE_BROADCAST = "upload_image_broadcast";
    public static final String SUCCESS = "success";
    public static final String ATTACHMENT_IMAGE = "attachment_image";
    public static final String ATTACHMENT_THUMBNAIL = "attachment_thumbnail";

    /**
     * The bitmap that was uploaded; it is cached as it is and never re-read from the server.
     */
    private Bitmap mBitmap;

    public UploadImageCallback(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    @Override
    public void success(NewUploadImage uploadImage, Response response) {
        // Only cache and report the image when the upload returned one
        if (uploadImage.image.size() > 0) {
            // If the disk write throws, the memory-cache entry is skipped as well, but the
            // broadcast below still reports success with both URLs.
            try {
                ImageLoader.getInstance().getDiskCache().save(uploadImage.image.get(0), mBitmap);
                ImageLoader.getInstance().getMemoryCache().put(uploadImage.image.get(0), mBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
            sendFinishedStatus(true, uploadImage.image.get(0), uploadImage.thumbnail.get(0));
        } else {
            sendFinishedStatus(false, "", "");
        }
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false, "", "");
    }

    private void sendFinishedStatus(boolean result, String attachmentImage, String attachmentThumbnail) {
        Intent intent = new Intent(UPLOAD_IMAGE_BROADCAST);
        intent.putExtra(SUCCESS, result);
        intent.putExtra(ATTACHMENT_IMAGE, attachmentImage);
        intent.putExtra(ATTACHMENT_THUMBNAIL, attachmentThumbnail);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
