/*
 * Binds a mail row's holder to its four views: the name text, the participant name, the update
 * time and the type image. Each view is found by id in the source and cast to its field's type.
 * When an id is missing, findRequiredView fails and reports the quoted field description. unbind
 * sets the same four fields back to null, so the holder no longer refers to the views.
 */
package net.lanranor.appgrade.mail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import net.lanranor.R;

import butterknife.ButterKnife;

public class MailCursorAdapter$ViewHolder$$ViewBinder<T extends MailCursorAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.mContentView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.mail_name, "field 'mContentView'"), R.id.mail_name, "field 'mContentView'");
        target.mParticipantNameView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.mail_participant_name, "field 'mParticipantNameView'"), R.id.mail_participant_name, "field 'mParticipantNameView'");
        target.mUpdateTimeView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.mail_updated_time, "field 'mUpdateTimeView'"), R.id.mail_updated_time, "field 'mUpdateTimeView'");
        target.mTypeImage = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.mail_type_image, "field 'mTypeImage'"), R.id.mail_type_image, "field 'mTypeImage'");
    }

    public void unbind(T target) {
        target.mContentView = null;
        target.mParticipantNameView = null;
        target.mUpdateTimeView = null;
        target.mTypeImage = null;
    }
}
