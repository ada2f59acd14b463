/*
 * Shows a full-screen pager of images passed in the launching intent, with a page indicator, a
 * title and a close button. onCreate builds the whole screen once from the intent's title and
 * image extras, and the premium state goes to the pager adapter. The close button acts as Back.
 * Every onStart and onResume reports the screen to two tracking objects.
 */
package de.bririlix.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.PageIndicator;

import javax.inject.Inject;

import dagger.android.AndroidInjection;
import de.bririlix.R;
import de.bririlix.adapter.GalleryPagerAdapter;
import de.bririlix.core.tracking.AnalyticsTracker;
import de.bririlix.core.tracking.MixpanelTracker;
import de.bririlix.data.DataManager;
import de.bririlix.mvp.model.AssetImageParcelable;

public class GalleryActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set by AndroidInjection.inject in onCreate. It must be set before onStart uses it.
     */
    @Inject
    MixpanelTracker tracker;

    /**
     * Only the close icon is registered with this listener. Clicks from any other id fall through
     * and do nothing.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.activity_gallery_iv_closer:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so the tracker field is set before any lifecycle
        // callback can use it.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Tablets may rotate between both landscape orientations, while phones stay in portrait.
        setRequestedOrientation(getResources().getBoolean(R.bool.isTablet) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setShowHideAnimationEnabled(true);
        }

        final TextView titleTv = findViewById(R.id.activity_gallery_tv_title);
        // A missing or empty title extra shows the default images label instead.
        final String title = getIntent().getStringExtra("de.bririlix.EXTRA_TITLE");
        if (TextUtils.isEmpty(title)) {
            titleTv.setText(R.string.detail_text_images);
        } else {
            titleTv.setText(title);
        }

        // The intent must carry this parcelable. getImages() is called on it with no null check.
        final AssetImageParcelable assetImageParcelable = getIntent().getParcelableExtra("de.bririlix.EXTRA_IMAGES");
        final ViewPager pager = findViewById(R.id.activity_gallery_pager);
        // The premium flag is read once here. A later change to it does not reach this adapter
        // until the activity is created again.
        pager.setAdapter(new GalleryPagerAdapter(getSupportFragmentManager(), this, assetImageParcelable.getImages(), DataManager.getInstance(this).isPremium()));

        final PageIndicator indicator = findViewById(R.id.gallery_indicator);
        // The indicator is bound after the pager has its adapter, so it can read the page count.
        indicator.setViewPager(pager);

        findViewById(R.id.activity_gallery_iv_closer).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so going back to this screen counts as another page view.
        AnalyticsTracker.getInstance().trackPage("page_bildergalerie");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from the background, so each visible session is
        // tracked.
        tracker.track(MixpanelTracker.TrackingSource.GALLERY);
    }
}
