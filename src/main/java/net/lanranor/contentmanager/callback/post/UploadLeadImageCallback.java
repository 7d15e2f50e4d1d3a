package net.lanranor.contentmanager.callback.post;

import android.net.Uri;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateAttachment;
import net.lanranor.contentmanager.callback.post.jsonresponse.NewUploadImage;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateImageLead;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Chains three steps for a lead photo: upload result, delete the lead's old attachments on the
 * server, then post the new one and save it locally. A failed upload or delete changes nothing;
 * a failed update leaves the lead without an image, here as on the server.
 */
public class UploadLeadImageCallback implements Callback<NewUploadImage> {

    private final RequestParams mParams;
    private final long mLeadId;
    private final long mLeadRalfId;
    private List<String> mLeadImages;
    private List<String> mLeadThumbnail;
    private ArrayList<UpdateImageLead> mBodyAttachments;

    public UploadLeadImageCallback(RequestParams params, long leadId, long leadRalfId) {
        mParams = params;
        mLeadId = leadId;
        mLeadRalfId = leadRalfId;
    }

    @Override
    public void success(NewUploadImage uploadImage, Response response) {
        mLeadImages = uploadImage.image;
        mLeadThumbnail = uploadImage.thumbnail;
        // Build the lead attachment update body
        mBodyAttachments = getLeadBody();
        // Load the uploaded image with Universal Image Loader
        SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {};
        // Preloads the uploaded image into the loader's cache; the listener does nothing. Assumes
        // image is non-empty.
        ImageLoader.getInstance().loadImage(Uri.decode(mLeadImages.get(0)), listener);
        // Remove existing lead attachments, then update
        mParams.request.deleteLeadAttachments(mParams.userId, mLeadRalfId, mParams
                .source, new DeleteLeadAttachmentsCallback());
    }

    @Override
    public void failure(RetrofitError error) {
    }

    /**
     * Returns a one-item list for the update request; with an empty image URL the body carries
     * only the id, without an attachment.
     */
    private ArrayList<UpdateImageLead> getLeadBody() {
        UpdateImageLead leadBody = new UpdateImageLead();
        leadBody.id = mLeadRalfId;
        if (!TextUtils.isEmpty(mLeadImages.get(0))) {
            CreateAttachment createAttachment = new CreateAttachment();
            createAttachment.image = new ArrayList<>(Collections.singletonList(mLeadImages.get(0)));
            createAttachment.thumbnail = new ArrayList<>(Collections.singletonList(mLeadThumbnail.get(0)));
            leadBody.attachment = createAttachment;
        }
        ArrayList<UpdateImageLead> leadToUpdate = new ArrayList<>();
        leadToUpdate.add(leadBody);
        return leadToUpdate;
    }

    class DeleteLeadAttachmentsCallback implements Callback<List<Long>> {

        @Override
        public void success(List<Long> ids, Response response) {
            // The update runs only after the delete succeeds, so the old and new attachments never
            // both remain.
            mParams.request.updateLeadAttachments(mParams.userId, mBodyAttachments, mParams.source,
                    new UpdateLeadAttachmentsCallback());
        }

        @Override
        public void failure(RetrofitError error) {
        }
    }

    class UpdateLeadAttachmentsCallback implements Callback<List<Long>> {

        @Override
        public void success(List<Long> ids, Response response) {
            // Store the uploaded attachments locally
            AppgradeDatabase.getInstance().createAttachments("lead", mLeadId, mLeadImages,
                    true);
        }

        /** The old attachments are already gone on the server: the local lead drops them too. */
        @Override
        public void failure(RetrofitError error) {
            AppgradeDatabase.getInstance().createAttachments("lead", mLeadId, Collections.emptyList(),
                    true);
        }
    }
}
