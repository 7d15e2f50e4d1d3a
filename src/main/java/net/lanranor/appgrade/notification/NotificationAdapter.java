/*
 * Binds a list of Notification models into card rows for a list widget, reusing each row through a
 * holder stored in the view's tag. getView inflates or recycles a row and hands the item to the
 * holder. The holder fills in the name, the truncated linkified info and the formatted date. It
 * then shows like and comment counts only when the interaction flags allow it. Tapping the like
 * icon toggles the like on a background thread, redraws the icon and count on the UI thread, then
 * saves the action, the count and an analytics event. updateCount patches counts in place and
 * updateData swaps the whole list.
 */
package net.lanranor.appgrade.notification;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.AsyncEntity;
import net.lanranor.model.Entity;
import net.lanranor.model.Notification;
import net.lanranor.model.User;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.DialogUtils;
import net.lanranor.util.LinkUtils;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.ThreadHelperKt;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;

public class NotificationAdapter extends BaseAdapter {

    private static final int MAX_LINES_LENGTH = 2;
    /**
     * Info text longer than this many characters is cut to its first 200 before links are made
     * clickable, and the same limit goes to the hyperlink check.
     */
    private static final int MAX_TEXT_LENGTH = 200;
    private final BaseActivity mBaseActivity;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<Notification> mNotifications;
    private final int mListSectionColor;
    private final int mDisabledColor;
    private final SimpleDateFormat mDateFormat;
    private final boolean mFlagEntryInteractionEnable;
    private final boolean mEventLoginDisable;
    /**
     * Elapsed-realtime stamp of the last accepted like tap, shared by every row, so a tap on any
     * row within 1000 ms of the previous accepted one is dropped.
     */
    private long mLastClickTime = 0;
    /**
     * Ids of notifications whose like was toggled through this adapter, appended from a background
     * thread on each toggle, so an id appears once per toggle.
     */
    public List<Long> mIdIgnoreUpdateBroadcastList = new ArrayList<>();

    public NotificationAdapter(final Context context, final BaseActivity baseActivity, final List<Notification> notifications) {
        mContext = context;
        mBaseActivity = baseActivity;

        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mNotifications = notifications;
        // Both colors are copied once at construction, so later changes to the application fields
        // do not reach this adapter.
        mListSectionColor = AppgradeApplication.listSectionColor;
        mDisabledColor = AppgradeApplication.disabledColor;
        // The pattern comes from resources and uses the device locale; the formatter is built once
        // and reused for every row's date.
        mDateFormat = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_complete), Locale.getDefault());
        // Both flags are read once and fixed for the adapter's life; together they decide whether
        // rows show like and comment actions.
        mFlagEntryInteractionEnable = ResourceManager.getFlag("entry_interaction_enable");
        mEventLoginDisable = ResourceManager.getFlag("event_login_disable");
    }

    @Override
    public int getCount() {
        return mNotifications.size();
    }

    @Override
    public Notification getItem(final int position) {
        return mNotifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A null entry yields id 0 rather than throwing; otherwise the notification's own id is
        // used.
        Notification notification = mNotifications.get(position);

        if (notification == null) {
            return 0;
        }

        return notification.getId();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final Notification notification = mNotifications.get(position);

        final NotificationViewHolder notificationViewHolder;
        View view;

        // A fresh row gets a new holder stored as its tag; a recycled row reuses the holder
        // already in its tag, so the bind must reset every view it touches.
        if (convertView == null) {
            view = mLayoutInflater.inflate(R.layout.cell_notification, parent, false);
            notificationViewHolder = new NotificationViewHolder(view);
            view.setTag(notificationViewHolder);
        } else {
            view = convertView;
            notificationViewHolder = (NotificationViewHolder) view.getTag();
        }

        notificationViewHolder.bindViewHolder(notification);

        return view;
    }

    /**
     * Sets likes and comments only when the position is in range and the item there still has the
     * same id and event slug, which guards against a list that shifted since the position was
     * taken. It returns false otherwise. No notifyDataSetChanged is called, so visible rows show
     * the new counts only when they are rebound.
     */
    public boolean updateCount(final int position, final String eventSlug, long id, final int likes, final int comments) {
        if (position >= 0 && position < mNotifications.size()) {
            Notification notification = mNotifications.get(position);
            if (notification.getId() == id && notification.getEventSlug().equals(eventSlug)) {
                notification.setLikes(likes);
                notification.setComments(comments);
                return true;
            }
        }
        return false;
    }

    /**
     * The given list is kept by reference, and notifyDataSetChanged makes the list widget rebind
     * its visible rows against it.
     */
    public void updateData(final List<Notification> notifications) {
        mNotifications = notifications;
        this.notifyDataSetChanged();
    }

    /**
     * Caches the child views of one row; it is created once per inflated view and reused as the
     * row is recycled.
     */
    private class NotificationViewHolder {
        public TextView textViewName;
        public TextView textViewInfo;
        public TextView textViewDate;
        public LinearLayout likeAndCommentLayout;
        public TextView textViewCommentCount;
        public ColoredTextView textViewLikeCount;
        public ColoredImageView imageViewLike;
        public ImageView imageViewComment;
        public LinearLayout actionsLayout;
        private LinearLayout textContentLayout;
        public View cardView;
        public LinearLayout textBox;
        public ImageView gradientView;

        /**
         * Several of these lookups are null-checked before use in the bind methods, so the row
         * layout may omit them.
         */
        public NotificationViewHolder(final View v) {
            textViewName = v.findViewById(R.id.text1);
            textViewInfo = v.findViewById(R.id.text2);
            textViewDate = v.findViewById(R.id.date);
            likeAndCommentLayout = v.findViewById(R.id.like_and_comment_layout);
            textBox = v.findViewById(R.id.textBox);
            gradientView = v.findViewById(R.id.gradientView);
            textViewCommentCount = v.findViewById(R.id.comment_count);
            textViewLikeCount = v.findViewById(R.id.like_count);
            imageViewLike = v.findViewById(R.id.like_button);
            imageViewComment = v.findViewById(R.id.comment_button);
            actionsLayout = v.findViewById(R.id.actionsLayout);
            textContentLayout = v.findViewById(R.id.text_content);
            cardView = v.findViewById(R.id.card_view);
        }

        public void bindViewHolder(final Notification notification) {
            cardView.setVisibility(View.VISIBLE);
            setContent(notification);
            setBookmarkCount(notification);
        }

        private void setBookmarkCount(final Notification notification) {
            // Because both flags are final, every row takes the same branch, so the hidden actions
            // layout never needs to be shown again.
            if (mEventLoginDisable || !mFlagEntryInteractionEnable) {
                if (actionsLayout != null) {
                    actionsLayout.setVisibility(View.GONE);
                }
            } else {
                if (textViewLikeCount != null) {
                    textViewLikeCount.setText(String.valueOf(notification.getLikes()));
                    // The icon reflects the notification's "like" bookmark, read through isLiked.
                    int likeResId = isLiked(notification) ? R.drawable.icon_like_on : R.drawable.icon_like_off;
                    imageViewLike.setImageResource(likeResId);
                    // A new listener is set on each bind so a recycled row acts on the
                    // notification it now shows, not the one it showed before.
                    imageViewLike.setOnClickListener(new LikeClickListener(notification, textViewLikeCount));
                }
                if (textViewCommentCount != null) {
                    textViewCommentCount.setText(String.valueOf(notification.getComments()));
                    BitmapUtils.applyColor(imageViewComment, mDisabledColor);
                }
            }
        }

        private void setContent(final Notification notification) {
            if (textViewName != null) {
                // TextUtils.isEmpty hides the name for both null and empty strings.
                if (TextUtils.isEmpty(notification.getName())) {
                    textViewName.setVisibility(View.GONE);
                } else {
                    textViewName.setSingleLine(true);
                    textViewName.setVisibility(View.VISIBLE);
                    textViewName.setText(notification.getName());
                }
            }

            if (textViewInfo != null) {
                if (TextUtils.isEmpty(notification.getInfo())) {
                    textViewInfo.setVisibility(View.GONE);
                } else {
                    String content = notification.getInfo();
                    // For example, info of 250 characters shows only its first 200, and a link
                    // that crosses character 200 is cut with it; text of 200 or fewer is used
                    // unchanged.
                    if (notification.getInfo().length() > MAX_TEXT_LENGTH) {
                        content = notification.getInfo().substring(0, MAX_TEXT_LENGTH);
                    }

                    textViewInfo.setVisibility(View.VISIBLE);
                    textViewInfo.setText(LinkUtils.Companion.withClickableLinks(content));
                    textViewInfo.setLinkTextColor(AppgradeApplication.listSectionColor);

                    // LinkMovementMethod is set only when a link exists, and cleared otherwise, so a
                    // recycled view does not keep it after showing a linked notification.
                    if (LinkUtils.Companion.stringHasHyperlink(content, MAX_TEXT_LENGTH)) {
                        textViewInfo.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        textViewInfo.setMovementMethod(null);
                    }
                }
            }

            if (textViewDate != null) {
                // The text content layout is made visible only when the date view exists.
                textContentLayout.setVisibility(View.VISIBLE);

                // The publish date is multiplied by 1000 because the formatter reads a number as
                // milliseconds, so 1,700,000,000 seconds becomes 1,700,000,000,000 ms.
                final long timestamp = notification.getPubDate() * 1000;
                final String date = mDateFormat.format(timestamp);
                textViewDate.setVisibility(View.VISIBLE);
                textViewDate.setText(date);
            }
        }

        /**
         * Counts as liked only when a "like" bookmark exists and its active value is exactly 1; a
         * missing entry or any other value means not liked.
         */
        private boolean isLiked(final Entity entity) {
            final AsyncEntity bookmark = entity.getBookmarks().get("like");
            return bookmark != null && bookmark.getActive() == 1;
        }

        private class LikeClickListener implements View.OnClickListener {
            private final Notification mNotification;
            private ColoredTextView mTextViewLikeCount;

            public LikeClickListener(final Notification notification, final TextView textViewLikeCount) {
                mNotification = notification;
                // The holder always passes its ColoredTextView field here, so this cast holds.
                mTextViewLikeCount = (ColoredTextView) textViewLikeCount;
            }

            @Override
            public void onClick(final View view) {
                // For example, with an accepted tap at 5000 ms, a tap at 5600 ms is ignored and
                // one at 6000 ms is accepted.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // A logged-out user gets the login dialog and the like is left unchanged.
                if (User.isLoggedIn()) {
                    setLike((ColoredImageView) view, mTextViewLikeCount, mNotification);
                } else {
                    DialogUtils.showLoginDialog(mBaseActivity);
                }
            }

            /**
             * Runs the toggle off the UI thread: it records the id, flips the local count, updates
             * the views on the UI thread, then saves the bookmark action, writes the count to the
             * database and sends analytics, in that order.
             */
            private void setLike(final ColoredImageView view, final ColoredTextView textViewLikeCount, final Notification notification) {
                ThreadHelperKt.runOnBackground(() -> {
                    mIdIgnoreUpdateBroadcastList.add(notification.getId());
                    // The new state is the opposite of the current bookmark state.
                    final boolean setToLiked = !isLiked(notification);

                    if (setToLiked) {
                        notification.setLikes(notification.getLikes() + 1);
                    } else {
                        // The count never drops below zero, so unliking at 0 leaves 0.
                        if (notification.getLikes() > 0) {
                            notification.setLikes(notification.getLikes() - 1);
                        }
                    }

                    // View changes must run on the UI thread, so the icon and count are posted
                    // back through the activity.
                    mBaseActivity.runOnUiThread(() -> {
                        int likeResId = setToLiked ? R.drawable.icon_like_on : R.drawable.icon_like_off;
                        view.setImageResource(likeResId);
                        textViewLikeCount.setText(String.valueOf(notification.getLikes()));
                    });

                    // The action value is 1 for a like and 0 for an unlike; the stored count is
                    // the already adjusted local value.
                    BookmarkManager.saveActionAsync(notification, "like", setToLiked ? 1 : 0);
                    AppgradeDatabase.getInstance().updateBookmarkCount("like", notification, notification.getLikes());
                    Analytics.sendLikeEvent(notification.getType(), notification.getEntity(), notification.getId(), setToLiked);
                });
            }
        }
    }
}
