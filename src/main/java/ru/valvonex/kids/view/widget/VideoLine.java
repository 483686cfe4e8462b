/*
 * Lays out a fixed number of poster tiles in one horizontal row and maps each gesture on a tile
 * back to the content object at the same index. Each tile is inflated from the poster layout and
 * wrapped in an ItemHolder. Touches on its poster, download and cancel views go to a gesture
 * detector, which calls back onSingleTap or onDoubleTap. Those callbacks find the content through
 * getItemByView and pass it to the registered listeners. Content arrives separately through
 * setVideos and is matched to tiles only by array position. Custom measure and layout split the
 * width, minus padding on both sides, into equal slots.
 */
package ru.valvonex.kids.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.valvonex.child.R;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.kids.view.widget.spec.AsyncPoster;

public class VideoLine extends LinearLayout implements
        View.OnClickListener,
        View.OnLongClickListener,
        View.OnTouchListener,
        DetectorListener.OnDetectorListener {
    private OnItemClickListener<ShortContentInfo> mItemClickListener;
    private OnDoubleClickListener<ShortContentInfo> mDoubleClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    /**
     * Number of tiles, fixed at construction; measure and layout divide by it, so it must be at
     * least one.
     */
    private int COUNT;
    /**
     * Content by tile index; it may be null, shorter than the row, or hold null entries, and
     * getItemByView treats each of these as no content.
     */
    protected ShortContentInfo[] videos = null;
    protected ItemHolder[] viewItems;
    private int[] ids;
    private int padding = 0;
    private Detector mDetector;


    public VideoLine(Context context, int count) {
        super(context);

        COUNT = count;
        viewItems = new ItemHolder[COUNT];
        ids = new int[COUNT];

        padding = (int) context.getResources().getDimension(R.dimen.base_margin_horizontal);

        LayoutInflater inflater = LayoutInflater.from(context);

        for (int i = 0; i < COUNT; i++) {
            View root = inflater.inflate(R.layout.poster_item, null);
            ItemHolder holder = new ItemHolder(root);

            ids[i] = holder.imageViewLinear.getId();
            holder.cancelBtn.setOnTouchListener(this);
            // The tag holds the tile position, which onClick reads back to index videos.
            holder.cancelBtn.setTag(i);
            holder.downloadBtn.setOnTouchListener(this);
            holder.downloadBtn.setTag(i);
            holder.imageViewLinear.setOnTouchListener(this);
            holder.imageViewLinear.setOnLongClickListener(this);
            holder.imageViewLinear.setFocusable(true);
            holder.imageViewLinear.setSizes(70, 107);
            holder.imageViewLinear.setTag(i);

            viewItems[i] = holder;

            // Width 0 with weight 1 would give each tile an equal share, but onMeasure and
            // onLayout below set the sizes themselves.
            LayoutParams p = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            p.weight = 1;
            addView(root, p);

            // Pointing the last poster's right focus and the first poster's left focus at
            // themselves keeps D-pad focus inside the row at both ends; with a single tile only
            // the right side is set, because the branches are exclusive.
            if (i == COUNT - 1) {
                holder.imageViewLinear.setNextFocusRightId(holder.imageViewLinear.getId());
            } else if (i == 0) {
                holder.imageViewLinear.setNextFocusLeftId(holder.imageViewLinear.getId());
            }
        }

        // The detector listener reports gestures back to this view through onSingleTap and
        // onDoubleTap.
        DetectorListener detector = new DetectorListener();
        detector.setOnDetectorListener(this);
        mDetector = new Detector(context, detector);
    }

    public int getCount() {
        return COUNT;
    }

    public AsyncPoster getImageViewLinears(int i) {
        return viewItems[i].imageViewLinear;
    }

    public ItemHolder getItem(int i) {
        return viewItems[i];
    }

    public void setVideos(ShortContentInfo[] v) {
        this.videos = v;
    }

    public void setOnItemClickListener(OnItemClickListener<ShortContentInfo> listener) {
        mItemClickListener = listener;
    }

    public void setOnDoubleClickListener(OnDoubleClickListener<ShortContentInfo> listener) {
        mDoubleClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener l) {
        mOnItemLongClickListener = l;
    }

    @Override
    public void onClick(View v) {
        // Reads the position stored in the tag by the constructor; videos must be set and cover
        // that index, since nothing is checked before indexing.
        Integer idx = (Integer) v.getTag();
        ShortContentInfo video = videos[idx];
        if (mItemClickListener != null && video != null) {
            mItemClickListener.onItemClick(v, video);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        ShortContentInfo video = getItemByView(v);
        if (mOnItemLongClickListener != null && video != null) {
            mOnItemLongClickListener.onItemLongClick(video);
            return true;
        }
        return false;
    }

    /**
     * Compares the view by identity with the poster, cancel and download views of each tile; a
     * matching tile with content returns it, otherwise the result is null.
     */
    private ShortContentInfo getItemByView(View v) {
        for (int i = 0; i < COUNT; i++) {
            if (v == viewItems[i].imageViewLinear
                    || v == viewItems[i].cancelBtn
                    || v == viewItems[i].downloadBtn) {
                if (videos != null && i < videos.length && videos[i] != null) {
                    return videos[i];
                }
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Example: width 1000, padding 20, three tiles gives slots of (1000 - 40) / 3 = 320, so
        // tiles span 20-340, 340-660 and 660-980.
        int widthBlock = (r - l - (padding * 2)) / COUNT;
        int height = b - t;

        for (int i = 0; i < COUNT; i++) {
            // A gone tile gets an empty rectangle but keeps its slot, so the tiles after it do not
            // shift left.
            if (viewItems[i].root.getVisibility() == View.GONE) {
                viewItems[i].root.layout(0, 0, 0, 0);
            } else {
                int left = i * widthBlock + padding;
                int right = ((i + 1) * widthBlock) + padding;
                viewItems[i].root.layout(left, 0, right, height);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        width = resolveSize(width, widthMeasureSpec);
        int widthBlock = (width - (padding * 2)) / COUNT;
        int height = 0;

        for (int i = 0; i < COUNT; i++) {
            // Each tile is measured at exactly one slot width while keeping the parent's height
            // spec.
            viewItems[i].root.measure(MeasureSpec.makeMeasureSpec(widthBlock, MeasureSpec.EXACTLY),
                    heightMeasureSpec);
            // The height taken is that of child 0, the first tile added, before it is resolved
            // against the height spec.
            height = Math.max(getChildAt(0).getMeasuredHeight(), height);
        }
        height = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's return value decides whether the touch is consumed.
        return mDetector.onTouchEvent(v, event);
    }

    @Override
    public void onDoubleTap() {
        if (mDoubleClickListener != null) {
            // Unlike onLongClick, the listener is called even when no content matches, so the
            // video passed may be null.
            View v = mDetector.getView();
            ShortContentInfo video = getItemByView(mDetector.getView());
            mDoubleClickListener.onDoubleClick(v, video);
        }
    }

    @Override
    public void onSingleTap() {
        if (mItemClickListener != null) {
            View v = mDetector.getView();
            ShortContentInfo video = getItemByView(mDetector.getView());
            mItemClickListener.onItemClick(v, video);
        }
    }

    public interface OnItemLongClickListener {
        public void onItemLongClick(ShortContentInfo info);
    }

    /**
     * Inner holder that looks up one tile's views by id; one is made per tile in the constructor
     * and kept in viewItems.
     */
    public class ItemHolder {
        public View root;
        public AsyncPoster imageViewLinear;
        public ProgressWheel downloadProgress;
        public ImageView downloadBtn;
        public ImageView cancelBtn;
        public TextView cancelText;

        public ItemHolder(View root) {
            this.root = root;
            imageViewLinear = (AsyncPoster) root.findViewById(R.id.image);
            downloadProgress = (ProgressWheel) root.findViewById(R.id.download_progress);
            downloadBtn = (ImageView) root.findViewById(R.id.download_btn);
            cancelBtn = (ImageView) root.findViewById(R.id.btn_cancel_download);
            cancelText = (TextView) root.findViewById(R.id.text_cancel_download);
        }
    }
}
