package net.lanranor.appgrade.mail;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.model.User;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.ResourceManager;

public class MailCursorAdapter extends CursorAdapter {

    private final SimpleDateFormat mHourFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.short_date), Locale.getDefault());
    private final long mUserParticipantId;

    private final int mListSectionColor = AppgradeApplication.listSectionColor;
    private final int mDisabledColor = AppgradeApplication.disabledColor;

    public MailCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        if(AppgradeApplication.isUnifiedLogin()) {
            mUserParticipantId = User.getParticipantId(AppgradeApplication.getAppEventSlug());
        } else {
            mUserParticipantId = User.getParticipantId();
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.cell_entity_mail, parent, false);
        view.setTag(new ViewHolder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        setImage(viewHolder);
        setContent(viewHolder);
        setParticipantName(viewHolder);
        setDate(viewHolder);
        setReadOrUnread(viewHolder);
    }

    private class MaxLinesLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final ViewHolder mViewHolder;

        public MaxLinesLayoutListener(final ViewHolder viewHolder) {
            mViewHolder = viewHolder;
        }

        @Override
        public void onGlobalLayout() {
            // Once is enough; left registered, every row bound adds another listener to each layout.
            mViewHolder.mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            mViewHolder.mContentView.setMaxLines(3);
        }
    }

    private void setContent(final ViewHolder viewHolder) {
        String content = mCursor.getString(mCursor.getColumnIndex("name"));
        if (TextUtils.isEmpty(content)) {
            viewHolder.mContentView.setVisibility(View.GONE);
        } else {
            String type = mCursor.getString(mCursor.getColumnIndex("type"));
            if (type.equals("meeting")) {
                content = ResourceManager.getString(R.string.mail_meeting_prefix) + " " + content;
            } else if (type.equals("match")) {
                content = ResourceManager.getString(R.string.mail_match_description, AppgradeApplication.getAppEventSlug());
            }

            viewHolder.mContentView.setVisibility(View.VISIBLE);
            viewHolder.mContentView.setText(content.replaceAll("\\r\\n|\\r|\\n", " "));

            final ViewTreeObserver mailContentViewTreeObserver = viewHolder.mContentView.getViewTreeObserver();
            mailContentViewTreeObserver.addOnGlobalLayoutListener(new MaxLinesLayoutListener(viewHolder));
        }
    }

    private void setParticipantName(final ViewHolder viewHolder) {
        // Recipients beyond the first two are shown as a "+N" suffix
        int participantCount = (mCursor.getInt(mCursor.getColumnIndex("recipient_count"))) - 2;
        String moreText = participantCount > 0 ? " +" + participantCount : "";

        viewHolder.mParticipantNameView.setText(mCursor.getString(mCursor.getColumnIndex("person_name")) + moreText);
    }

    private void setImage(final ViewHolder viewHolder) {
        String mailType = mCursor.getString(mCursor.getColumnIndex("type"));
        int resourceId;

        switch (mailType) {
            case "meeting":
            case "meeting_response":
                resourceId = R.drawable.inbox_meeting;
                break;
            case "match":
                resourceId = R.drawable.inbox_match;
                break;
            default:
                resourceId = R.drawable.inbox_message;
        }

        viewHolder.mTypeImage.setImageResource(resourceId);
    }

    private void setReadOrUnread(final ViewHolder viewHolder) {
        Typeface typeface;
        int color;
        if(wasRead() || isSender()) {
            typeface = Typeface.DEFAULT;
            color = mDisabledColor;
        } else {
            typeface = Typeface.DEFAULT_BOLD;
            color = mListSectionColor;
            BitmapUtils.applyColor(viewHolder.mTypeImage, color);
        }

        viewHolder.mParticipantNameView.setTypeface(typeface);
        viewHolder.mContentView.setTypeface(typeface);
        BitmapUtils.applyColor(viewHolder.mTypeImage, color);
    }

    private boolean wasRead() {
        boolean wasRead = false;
        String bookmarkId = mCursor.getString(mCursor.getColumnIndex("bookmark_value"));
        if(!TextUtils.isEmpty(bookmarkId)) {
            long bookmarkLong = Long.parseLong(bookmarkId);
            long mailLong = mCursor.getLong(mCursor.getColumnIndex("updated_time"));
            wasRead = (bookmarkLong > mailLong);
        }
        return wasRead;
    }

    private boolean isSender() {
        long fromPersonId = mCursor.getLong(mCursor.getColumnIndex("from_person"));
        return (fromPersonId == mUserParticipantId);
    }

    private void setDate(final ViewHolder viewHolder) {
        long createTime = mCursor.getLong(mCursor.getColumnIndex("updated_time"));
        viewHolder.mUpdateTimeView.setText(mHourFormatter.format(createTime * 1000));
    }

    static class ViewHolder {

        @Bind(R.id.mail_name)
        TextView mContentView;

        @Bind(R.id.mail_participant_name)
        TextView mParticipantNameView;

        @Bind(R.id.mail_updated_time)
        TextView mUpdateTimeView;

        @Bind(R.id.mail_type_image)
        ImageView mTypeImage;

        public ViewHolder(final View view) {
            ButterKnife.bind(this, view);
        }
    }
}
