package net.lanranor.appgrade.banner;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.R;
import net.lanranor.analytics.events.BannerPrint;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.model.Advertisement;
import net.lanranor.util.AnalyticsHelperKt;

import java.util.ArrayList;

/** A list with the event's banner ads above it (mBannerHeaderView). */
public class HeaderBannerListFragment extends ListFragment {
    protected View mBannerHeaderView;
    protected ArrayList<Long> mAdvertisementIds = new ArrayList<>();

    /** Shows the first banner ad in the header; a tap opens what it links to. */
    protected void configureBannerImages() {
        // Inflated once and reused on later calls; there is no parent, so the caller decides where
        // the header goes.
        if (mBannerHeaderView == null) {
            mBannerHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.header_banner, null);
        }
        mAdvertisementIds = Advertisement.retrieveIds(Advertisement.ADVERTISEMENT_TYPE_BANNER);
        // No banner ads: nothing is loaded or recorded.
        if (mAdvertisementIds.isEmpty()) return;
        // Only the first banner is shown, though every id is kept in mAdvertisementIds.
        final Advertisement advertisement = Advertisement.getById(mAdvertisementIds.get(0));
        ImageView image = mBannerHeaderView.findViewById(R.id.header_placeholder);
        ImageLoader.getInstance().displayImage(advertisement.getPhoto(), image);
        image.setOnClickListener(view -> FooterBannerFragment.open(getBaseActivity(), advertisement));
        // Unlike the footer, this records an impression on every call, even for the same ad.
        AnalyticsHelperKt.recordAnalyticsEvent(new BannerPrint().setObject(advertisement).setType(String.valueOf(advertisement.getType())));
    }

    /** Hides the header's parts that only the timeline uses (its post button). */
    protected void hideEntrySpecificViews() {
        // Needs mBannerHeaderView, so configureBannerImages must have run first.
        mBannerHeaderView.findViewById(R.id.header_entry_post).setVisibility(View.GONE);
    }
}
