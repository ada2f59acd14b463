/*
 * Shows a horizontal, non-touchable strip of channel tabs, each with a name and an optional image,
 * kept in step with a ViewPager. setViewPager has to come first: it makes this view the pager's
 * page-change listener and calls rebuildAdapter, which builds the tab list from the pager's
 * adapter when that adapter also implements ChannelProvider. A page selection flows through
 * onPageSelected into setCurrentItem, which moves the pager, bolds the chosen tab and scrolls the
 * strip toward it. Scroll and state callbacks are only passed on to an optional outer listener.
 */
package de.bririlix.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import de.bririlix.R;
import de.bririlix.lib.data.DOChannel;
import de.bririlix.lib.images.ImageLoader;
import de.bririlix.lib.widget.NoPredictiveAnimationsLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class TabIconPageIndicator extends RecyclerView implements com.viewpagerindicator.PageIndicator {

    /**
     * Implemented by the pager adapter to hand out the channel shown on each page index;
     * rebuildAdapter asks it once per page.
     */
    public interface ChannelProvider {

        public abstract DOChannel getChannel(int position);
    }

    public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {

        class ChannelViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;
            TextView nameView;

            public ChannelViewHolder(View itemView, int width) {
                super(itemView);

                imageView = (ImageView) itemView.findViewById(R.id.list_tabicon_item_iv);
                nameView = (TextView) itemView.findViewById(R.id.list_tabicon_item_tv);
                itemView.getLayoutParams().width = width;
            }
        }

        private List<DOChannel> channels;
        /**
         * Starts at 0, so the first tab is drawn as selected until setSelectedPosition is called.
         */
        private int selectedPosition;

        public ChannelAdapter(List<DOChannel> channels) {
            this.channels = channels;
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }

        @Override
        public void onBindViewHolder(ChannelViewHolder viewHolder, int position) {
            DOChannel channel = channels.get(position);
            boolean isActivated = selectedPosition == position;
            String name = channel.getName();
            viewHolder.nameView.setText(TextUtils.isEmpty(name) ? "" : name);
            viewHolder.nameView.setSelected(isActivated);
            viewHolder.nameView.setTypeface(isActivated ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

            String url = channel.getBestImage();
            // Hidden first because holders are recycled and would otherwise keep showing a
            // previous channel's image when this channel has no URL.
            viewHolder.imageView.setVisibility(GONE);
            if ( null != url && ! TextUtils.isEmpty(url)) {
                // Load the image
                viewHolder.imageView.setVisibility(VISIBLE);
                ImageLoader.with(viewHolder.imageView.getContext()).load(url).into(viewHolder.imageView);
            }
        }

        @Override
        public ChannelViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View channelView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_tabicon_item, viewGroup, false);

            // Each tab takes 40% of the parent's width at the moment the holder is created, e.g. a
            // 1000 px strip gives 400 px tabs; a reused holder keeps that width.
            int width = (int) (viewGroup.getWidth() * .4f);

            return new ChannelViewHolder(channelView, width);
        }

        /**
         * Both the old and the new position are refreshed so the old tab is rebound plain and the
         * new one bold; with equal positions the same item is simply refreshed twice.
         */
        public void setSelectedPosition(int selectedPosition) {
            int oldPosition = this.selectedPosition;
            this.selectedPosition = selectedPosition;
            notifyItemChanged(oldPosition);
            notifyItemChanged(this.selectedPosition);
        }
    }

    private ChannelAdapter channelAdapter;
    private int currentItem;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int iconSize;
    private ViewPager viewPager;
    private int initialWidth;

    public TabIconPageIndicator(Context context) {
        this(context, null);
    }

    public TabIconPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabIconPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LinearLayoutManager layoutManager = new NoPredictiveAnimationsLinearLayoutManager(context, HORIZONTAL, false);

        setLayoutManager(layoutManager);
        setHasFixedSize(true);

        iconSize = getResources().getDimensionPixelOffset(R.dimen.tabiconpageindicator_size_icon);
    }

    /**
     * Reads viewPager, so it relies on setViewPager having run. If the pager adapter is not a
     * ChannelProvider nothing changes and any earlier tab adapter stays in place; otherwise a
     * fresh list is built and the selection is reapplied.
     */
    public void rebuildAdapter() {
        androidx.viewpager.widget.PagerAdapter pagerAdapter = viewPager.getAdapter();

        if (pagerAdapter instanceof ChannelProvider) {
            ChannelProvider provider = (ChannelProvider) pagerAdapter;
            int channelCount = pagerAdapter.getCount();
            List<DOChannel> channels = new ArrayList<>(channelCount);

            for (int index = 0; index < channelCount; ++index) {
                channels.add(provider.getChannel(index));
            }

            // Keeps the stored selection inside the new range, e.g. item 5 with 3 channels becomes
            // 2; with zero channels it becomes -1.
            if (currentItem >= channelCount) {
                currentItem = channelCount - 1;
            }

            channelAdapter = new ChannelAdapter(channels);
            setAdapter(channelAdapter);

            //open selected tab
            setCurrentItem(currentItem);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);

        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    /**
     * Consumes every touch so the strip cannot be scrolled or tapped by hand; it moves only
     * through setCurrentItem.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }

        currentItem = item;
        viewPager.setCurrentItem(item);

        // channelAdapter exists only once rebuildAdapter has found a ChannelProvider adapter.
        if (channelAdapter != null) {
            channelAdapter.setSelectedPosition(item);
        }

        // The layout manager reports 0 before the first layout, so the width from setInitialWidth
        // is used then. The tab is placed with its left edge at (width - 40% of width) / 2 minus
        // half the icon size, e.g. width 1000 and icon 100 give (1000 - 400) / 2 - 50 = 250.
        int totalWidth = ((LinearLayoutManager) getLayoutManager()).getWidth();

        if (totalWidth <= 0) {
            totalWidth = initialWidth;
        }

        //calculate position of selected item
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(item, (int) ((totalWidth - (totalWidth * .4f)) / 2f - iconSize / 2f));
    }

    /**
     * Fallback width for setCurrentItem when the strip has not been measured yet.
     */
    public void setInitialWidth(int initialWidth) {
        this.initialWidth = initialWidth;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        // Binding the same pager twice is a no-op.
        if (this.viewPager == viewPager) {
            return;
        }

        // Detaches from the previous pager so it no longer drives this indicator.
        if (this.viewPager != null) {
            this.viewPager.setOnPageChangeListener(null);
        }

        // Checked before any field changes, so a failed bind leaves the old state intact.
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        this.viewPager = viewPager;
        // Replaces whatever listener the pager had; outer code listens through
        // setOnPageChangeListener, whose listener gets the forwarded callbacks.
        this.viewPager.setOnPageChangeListener(this);

        rebuildAdapter();
    }
}
