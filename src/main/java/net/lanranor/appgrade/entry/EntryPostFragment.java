/*
 * Lets the user write a timeline post, with an optional picked image, and send it. Sending opens a
 * progress dialog tagged with ENTRY_POST_DIALOG_OWNER. It then either posts the text at once or
 * first uploads the chosen image. A successful upload broadcast starts the post with the returned
 * image and thumbnail strings. The post result broadcast closes the dialog and then either leaves
 * the screen or shows an error dialog.
 */
package net.lanranor.appgrade.entry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.UploadImageCallback;
import net.lanranor.util.ImagePickerFragment;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.Toast;

public class EntryPostFragment extends ImagePickerFragment {

	@Bind(R.id.timeline_post_send_button)
	Button mSendButton;
	@Bind(R.id.timeline_post_image_button)
	BorderlessButton mImageButton;
	@Bind(R.id.timeline_post_image_view)
	ImageView mImageView;
	@Bind(R.id.timeline_post_content_text_view)
	TextView mContentTextView;

	/**
	 * Owner tag passed both when the progress dialog is opened and when it is dismissed, so the
	 * receivers close the dialog that sendOnClickListener opened.
	 */
	public static final String ENTRY_POST_DIALOG_OWNER = "ENTRY_POST_DIALOG_OWNER";

	@OnClick(R.id.timeline_post_image_button)
	public void imageOnClickListener(){
		this.showChooser();
	}

	@OnClick(R.id.timeline_post_send_button)
	public void sendOnClickListener(){
		// Checks run in order: connection first, then empty input. So an empty post while offline
		// shows the connection dialog, not the empty-post toast.
		if(!Reachability.isConnected()){
			showNoConnectionDialog();
		} else if(isEmpty()){
			showEmptyError();
		} else{
			getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.timeline_send_post), ENTRY_POST_DIALOG_OWNER);
			// With no image the post goes out now, with empty image and thumbnail strings. With an
			// image only the upload starts here, and mUploadImageBroadcastReceiver sends the post
			// when the upload succeeds. The progress dialog stays open across both requests.
			if(mImageChosen == null){
				RequestsManager.postTimeline(mContentTextView.getText().toString(), "", "");
			} else {
				RequestsManager.uploadImage(mImageChosen);
			}
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_timeline_post, container, false);
		ButterKnife.bind(this, view);

		// The keyboard opens as the form appears; onPause hides it again.
		KeyboardResources.showKeyboard(getActivity());

		mImageButton.setText(ResourceManager.getString(R.string.timeline_add_photo));
		mSendButton.setText(ResourceManager.getString(R.string.timeline_post_action));
		mContentTextView.setHint(ResourceManager.getString(R.string.timeline_send_hint));
		mContentTextView.requestFocus();

		return view;
	}

	private boolean isEmpty(){
		// Returns true only when there is no text and no image, so text alone or an image alone
		// may be sent. Example: blank text plus a chosen image gives false and takes the upload
		// path.
		return TextUtils.isEmpty(mContentTextView.getText().toString()) && mImageChosen == null;
	}

	private void showPostError(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(ResourceManager.getString(R.string.timeline_send_error_title));
		builder.setMessage(ResourceManager.getString(R.string.timeline_send_error_content));
		builder.setCancelable(true);
		builder.setNeutralButton(ResourceManager.getString(R.string.timeline_got_it), (dialog, which) -> dialog.dismiss());
		builder.show();
	}

	@Override
	protected void showNoConnectionDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(ResourceManager.getString(R.string.login_error_bad_connection_title));
		builder.setMessage(ResourceManager.getString(R.string.timeline_send_no_connection));
		builder.setCancelable(true);
		builder.setNeutralButton(ResourceManager.getString(R.string.timeline_got_it), (dialog, which) -> dialog.dismiss());
		builder.show();
	}

	private void showEmptyError(){
		Toast.makeText(getActivity(), ResourceManager.getString(R.string.timeline_send_empty), Toast.LENGTH_LONG).show();
	}

	private BroadcastReceiver mCreateEntryBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// When keepUntilResumed returns true, handling is deferred through the lambda, which
			// calls onReceive again with the same intent; nothing below runs now.
			if (keepUntilResumed(() -> onReceive(context, intent))) return;
			// Waits 600 ms on the main thread before closing the dialog and acting on the result.
			// Success pops the top back-stack entry. Failure, or a missing SUCCESS extra, shows
			// the error dialog.
			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				boolean success = intent.getBooleanExtra("SUCCESS", false);
				getBaseActivity().dismissProgressDialog(ENTRY_POST_DIALOG_OWNER);

				if (success){
					getFragmentManager().popBackStack();
				} else {
					showPostError();
				}
			}, 600);
		}
	};

	private BroadcastReceiver mUploadImageBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (keepUntilResumed(() -> onReceive(context, intent))) return;
			// A missing success extra counts as failure. On success the dialog stays open, because
			// the post's own result closes it through mCreateEntryBroadcastReceiver. The text is
			// read from the view again at this point, after the upload has finished.
			boolean success = intent.getBooleanExtra(UploadImageCallback.SUCCESS, false);
			if(success){
				String image = intent.getStringExtra(UploadImageCallback.ATTACHMENT_IMAGE);
				String thumbnail = intent.getStringExtra(UploadImageCallback.ATTACHMENT_THUMBNAIL);
				RequestsManager.postTimeline(mContentTextView.getText().toString(), image, thumbnail);
			} else {
				getBaseActivity().dismissProgressDialog(ENTRY_POST_DIALOG_OWNER);
				showPostError();
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState){
		// The receivers are registered in onCreate and removed in onDestroy, so results that
		// arrive while the fragment is stopped are heard, and handled once it resumes.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mCreateEntryBroadcastReceiver, new IntentFilter("TIMELINE_POST_BROADCAST"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUploadImageBroadcastReceiver, new IntentFilter(UploadImageCallback.UPLOAD_IMAGE_BROADCAST));
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause(){
		KeyboardResources.hideKeyboard(getActivity());
		super.onPause();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCreateEntryBroadcastReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUploadImageBroadcastReceiver);
	}

	@Override
	protected void configImageChosen(Bitmap image) {
		// Shows the chosen bitmap in the preview and makes the preview visible.
		mImageView.setImageBitmap(image);
		mImageView.setVisibility(View.VISIBLE);
	}
}
