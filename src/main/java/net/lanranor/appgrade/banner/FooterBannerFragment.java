/*
 * Keeps a single banner view. update picks the first banner ad and hides the view when there is
 * none. It reloads the image, the tap handler and the print event only when that first ad changes.
 * The static open is shared with the header banner, so clicks from either place record and
 * navigate the same way. setBannerBehavior lets a host show or hide the footer, but never shows it
 * before an ad has been loaded.
 */
package net.lanranor.appgrade.banner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.R;
import net.lanranor.analytics.events.BannerClick;
import net.lanranor.analytics.events.BannerPrint;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Advertisement;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.AnalyticsHelperKt;

import java.util.List;

/**
 * The footer banner: the current event's first banner ad (again after each sync); a tap opens
 * what the ad links to.
 */
public class FooterBannerFragment extends ContentFragment {
    private Advertisement mAdvertisement;
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_footer_banner, container, false);
        update();
        return mView;
    }

    @Override
    protected void update() {
        List<Advertisement> ads = Advertisement.getByType(Advertisement.ADVERTISEMENT_TYPE_BANNER);
        mView.setVisibility(ads.isEmpty() ? View.GONE : View.VISIBLE);
        // Example: if ad 7 is shown and the ads are now [7, 9], nothing reloads and no second
        // print is recorded. If the ads are now [9, 7], ad 9 replaces ad 7.
        if (ads.isEmpty() || (mAdvertisement != null && mAdvertisement.getId() == ads.get(0).getId())) return;
        mAdvertisement = ads.get(0);
        ImageView image = mView.findViewById(R.id.banner_image);
        ImageLoader.getInstance().displayImage(mAdvertisement.getPhoto(), image);
        // The listener reads the field at tap time, so it opens whichever ad is stored then.
        image.setOnClickListener(view -> open((BaseActivity) getActivity(), mAdvertisement));
        AnalyticsHelperKt.recordAnalyticsEvent(new BannerPrint().setObject(mAdvertisement).setType(String.valueOf(mAdvertisement.getType())));
    }

    /** Records the click and opens the ad's mode and link. */
    static void open(BaseActivity activity, Advertisement advertisement) {
        AnalyticsHelperKt.recordAnalyticsEvent(new BannerClick().setObject(advertisement).setType(String.valueOf(advertisement.getType())));
        NavigationManager.INSTANCE.open(activity, advertisement.getMode(), advertisement.getLink());
    }

    public void setBannerBehavior(int visibility) {
        // Before onCreateView there is no view, so the call is ignored.
        if (mView != null) mView.setVisibility(mAdvertisement != null ? visibility : View.GONE);
    }
}
