/*
 * Shows one page of GIFs as a grid inside a view flipper that switches between loading, grid and
 * retry states. The constructor wires one GifAdapter to one GridLayoutManager, and the span lookup
 * asks the adapter for its special position on every layout, so both read the same value after
 * each setGifs. loadGifs resets the scroll and replaces the adapter's list. Taps on a bound GIF
 * reach whichever GifTapListener is set at tap time.
 */
package com.prilanor.fancykey.keyboard.gif;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.fancykey.R;

import java.util.ArrayList;
import java.util.List;

/**
 * GIF grid of one category page. The flipper shows the loading view (child 0) or the grid
 * (child 1) through setLoading, and the retry view (child 2) through showRetry. Subclasses add
 * the spacing and give the span count.
 */
@SuppressLint("ViewConstructor")
public abstract class BaseGifWidget extends FrameLayout {
    protected RecyclerView recyclerView;
    protected GifAdapter gifAdapter;
    private ViewFlipper switcher;
    private Button retryButton;
    private GridLayoutManager layoutManager;

    /**
     * columns is the span count and orientation the grid's RecyclerView orientation.
     */
    public BaseGifWidget(Context context, int columns, int orientation) {
        super(context);
        // Inflated into this view first, so the findViewById calls below find children of
        // view_base_gif.
        inflate(context, R.layout.view_base_gif, this);
        switcher = (ViewFlipper) findViewById(R.id.gif_switcher);
        recyclerView = (RecyclerView) findViewById(R.id.gif_recycler);
        retryButton = (Button) findViewById(R.id.gif_retry_button);

        // The adapter must exist before the span lookup is installed, because getSpanSize reads
        // its special position.
        gifAdapter = new GifAdapter();
        layoutManager = new GridLayoutManager(context, columns, orientation, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the special item takes the whole row, GIFs take one span
                return position == gifAdapter.getSpecialPosition() ? BaseGifWidget.this.getSpanSize() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(gifAdapter);
    }

    /**
     * Span taken by the special item; a value equal to the columns given to the constructor makes
     * it fill a whole row.
     */
    protected abstract int getSpanSize();

    public void setGifTapListener(GifTapListener listener) {
        // Written straight into the adapter field, which each click handler reads when tapped, so
        // a new listener also covers items already bound.
        gifAdapter.tapListener = listener;
    }

    /**
     * Shows the GIFs from the top. specialPosition is the slot shown as a full-row divider
     * instead of its GIF, -1 for none.
     */
    public void loadGifs(List<GifData> gifs, int specialPosition) {
        // Scrolling before the data swap makes the new list show from position 0 rather than at
        // the old offset.
        layoutManager.scrollToPositionWithOffset(0, 0);
        gifAdapter.setGifs(gifs, specialPosition);
    }

    public void setLoading(boolean loading) {
        switcher.setDisplayedChild(loading ? 0 : 1);
    }

    public void showRetry(View.OnClickListener retryClickListener) {
        switcher.setDisplayedChild(2);
        retryButton.setOnClickListener(retryClickListener);
    }

    public void scrollToTop() {
        layoutManager.scrollToPositionWithOffset(0, 0);
    }

    interface GifTapListener {
        void onGifTapped(@NonNull GifData gif);
    }

    /**
     * One Fresco view per GIF, playing its preview with the GIF's aspect ratio.
     */
    static class GifAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_SPECIAL = 1;
        private final List<GifData> gifs = new ArrayList<>();
        /**
         * -1 never equals an adapter position, so by default every item is a GIF.
         */
        private int specialPosition = -1;
        private GifTapListener tapListener;

        void setGifs(List<GifData> gifs, int specialPosition) {
            this.gifs.clear();
            // Copies the caller's items, so later changes to the passed list do not reach the
            // adapter until setGifs runs again.
            this.gifs.addAll(gifs);
            this.specialPosition = specialPosition;
            notifyDataSetChanged();
        }

        int getSpecialPosition() {
            return specialPosition;
        }

        @Override
        public int getItemViewType(int position) {
            return position == specialPosition ? TYPE_SPECIAL : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == TYPE_SPECIAL) {
                view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) parent.getResources().getDimension(R.dimen.gif_recycler_vertical_padding)));
            } else {
                view = new SimpleDraweeView(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // An empty anonymous holder is enough because binding reads holder.itemView directly.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The divider has nothing to bind; the GIF at this index is never shown, though
            // getItemCount still counts it.
            if (position == specialPosition) {
                return;
            }
            final GifData gif = gifs.get(position);
            SimpleDraweeView view = (SimpleDraweeView) holder.itemView;
            // With match-parent width, the ratio sets the cell height, e.g. a 200x100 GIF in a
            // 180-pixel-wide cell is 90 pixels tall.
            view.setAspectRatio(gif.getAspectRatio());
            view.setController(Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(gif.getPreviewUrl()))
                    .setAutoPlayAnimations(true)
                    .setOldController(view.getController())
                    .build());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is null until setGifTapListener is called, so earlier taps are
                    // dropped.
                    if (tapListener != null) {
                        tapListener.onGifTapped(gif);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return gifs.size();
        }
    }
}
