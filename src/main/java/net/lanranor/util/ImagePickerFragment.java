/*
 * A base fragment for picking a picture. showChooser starts the system chooser, and
 * onActivityResult decodes the returned content into a bitmap, stores it in mImageChosen and
 * passes it to configImageChosen. Subclasses override the two empty hooks to react to a missing
 * connection and to a chosen image.
 */
package net.lanranor.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import net.lanranor.framework.app.ContentFragment;

import java.io.IOException;
import java.io.InputStream;

/** A screen that lets the user choose a picture from the device (mImageChosen). */
public class ImagePickerFragment extends ContentFragment {
    /**
     * onActivityResult matches this request code to tell this pick apart from other results the
     * fragment receives.
     */
    public static final int PICK_IMAGE_REQUEST = 301;
    protected Bitmap mImageChosen;

    /** Opens the system's picture chooser; offline, the subclass's no-connection dialog instead. */
    protected void showChooser() {
        if (!Reachability.isConnected()) {
            showNoConnectionDialog();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(Intent.createChooser(intent, null), PICK_IMAGE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, cancelled picks and results without a content URI are dropped, and
        // mImageChosen keeps its earlier value.
        if (requestCode != PICK_IMAGE_REQUEST || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return;
        // try-with-resources closes the stream even when decoding fails.
        try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData())) {
            Bitmap image = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot decode as an image; that result neither
            // replaces the earlier choice nor reaches the hook.
            if (image != null) {
                mImageChosen = image;
                configImageChosen(image);
            }
        } catch (IOException ignored) {
            // An unreadable picture is not taken.
        }
    }

    protected void showNoConnectionDialog() {
    }

    protected void configImageChosen(Bitmap image) {
    }
}
