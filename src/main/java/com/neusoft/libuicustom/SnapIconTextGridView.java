/*
 * A GridView that lays out every item at full height when its height is wrap_content, ignores drag
 * gestures so it never scrolls itself, and can draw border lines between its cells. The items are
 * GridItem objects kept in a private ItemAdapter, which inflates a layout for each cell and binds
 * its title, icon, click listeners, badge and delete button. The XML attribute gridItemLayout is
 * read once in init and picks both the layout resource and a layoutEntry code; that code decides
 * whether cells get a badge or a delete button. addItems, removeItem and clearItems only change
 * the adapter's list, so call refreshData afterwards to redraw. Appearance setters also do not
 * redraw by themselves.
 */
package com.neusoft.libuicustom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.snap.views.CircleImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SnapIconTextGridView extends GridView {

    /**
     * Empties the adapter's list only; the grid keeps showing the old cells until refreshData is
     * called.
     */
    public void clearItems() {
        adapter.clearItems();
    }

    /**
     * Appends after the existing items in list order, and keeps duplicates; refreshData is still
     * needed to show them.
     */
    public void addItems(List<GridItem> items) {
        adapter.addItems(items);
    }

    /**
     * Removes the first entry equal to item; GridItem does not override equals, so only that same
     * instance matches, and an absent item changes nothing.
     */
    public void removeItem(GridItem item) {
        adapter.removeItem(item);
    }

    public void refreshData() {
        adapter.notifyDataSetChanged();
    }

    /**
     * For every bind with a loader set, loadImage(ImageView) receives the icon view before any
     * image is applied. loadImage(String, ImageView) is used only for String icons.
     */
    public static interface ImageLoader {
        public void loadImage(ImageView image);

        public void loadImage(String url, ImageView image);
    }

    public ImageLoader getImageLoader() {
        return adapter.getImageLoader();
    }

    public void setImageLoader(ImageLoader imageLoader) {
        adapter.setImageLoader(imageLoader);
    }

    /**
     * Plain data for one cell, read field by field by ItemAdapter.getView. icon may be null, an
     * Integer resource id, a String passed to the ImageLoader, a Drawable or a Bitmap; any other
     * type leaves the view's image as it was.
     */
    public static class GridItem {
        public static interface ItemClickListener {
            void onItemClick(View view, GridItem item);
        }

        public static interface ItemActionListener {
            void onItemAction(GridItem item);
        }

        private Object icon;
        private String title;
        private Object extra;
        private String name;
        private String subtitle;
        private Integer radius;
        /**
         * Package-private so the adapter reads it directly; it fires only while clickable is true.
         */
        ItemClickListener clickListener;
        /**
         * Used only when the layout has a delete button (layoutEntry 2): it is bound to the button
         * and also replaces clickListener on the whole cell.
         */
        ItemActionListener actionListener;
        private boolean hidden;//是否隐藏删除按钮
        /**
         * The default of -1 keeps the badge hidden; badges exist only for layoutEntry 1 and 3.
         */
        public int badgeCount = -1;
        /**
         * When non-null, replaces the grid's layout id for this item; getView inflates it directly
         * as a layout resource.
         */
        private Integer viewType = null;
        private boolean selectable = false;
        /**
         * When false, the cell is made non-clickable after its listeners are bound, so neither
         * clickListener nor an actionListener set on the cell fires; a delete button keeps its own
         * listener.
         */
        private boolean clickable = true;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public boolean isHidden() {
            return hidden;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        /**
         * Passed unchanged, null included, to CircleImageView.setRectRoundRadius on every bind.
         */
        Integer getRadius() {
            return radius;
        }

        public void setRadius(Integer radius) {
            this.radius = radius;
        }

        //不大于0则不显示
        public void setBadgeCount(int badgeCount) {
            this.badgeCount = badgeCount;
        }

        public void setSelectable(boolean selectable) {
            this.selectable = selectable;
        }

        public void setClickable(boolean clickable) {
            this.clickable = clickable;
        }

        public void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setActionListener(ItemActionListener actionListener) {
            this.actionListener = actionListener;
        }

        public Object getIcon() {
            return icon;
        }

        public void setIcon(Object icon) {
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Object getExtra() {
            return extra;
        }

        public void setExtra(Object extra) {
            this.extra = extra;
        }

        public Integer getViewType() {
            return viewType;
        }
    }

    public SnapIconTextGridView(Context context) {
        super(context);
        init(context, null);
    }

    public SnapIconTextGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SnapIconTextGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Only usable from API 21, which added the defStyleRes parent constructor.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SnapIconTextGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * The adapter is attached before the attributes are applied, so the setters below find it
     * non-null. Without attrs, the layout id stays 0 and the border width stays 0, so a grid
     * created in code needs setLayoutId before any item is bound.
     */
    private void init(Context context, AttributeSet attrs) {
        if (adapter == null) {
            adapter = new ItemAdapter(context);
        }
        setAdapter(adapter);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SnapIconTextGridView);
            int layoutId = R.layout.snap_widget_gridview_item_icon_text;
            int layoutEntry = -1;
            // Values map as follows: "task_grid_item" gives entry 1 (task badge),
            // "contact_friend_grid_item" gives entry -1, "meeting_mem_grid_item" gives entry 2
            // (delete button) and "learn_grid_item" gives entry 3 (learn badge). A missing or
            // unknown value keeps the default layout with entry -1.
            String type = a.getString(R.styleable.SnapIconTextGridView_gridItemLayout);
            if ("task_grid_item".equals(type)) {
                layoutEntry = 1;
                layoutId = R.layout.snap_widget_gridview_item_icon_text_task;
            } else if ("contact_friend_grid_item".equals(type)) {
                layoutId = R.layout.snap_widget_gridview_item_icon_text_contact_friend;
            } else if ("meeting_mem_grid_item".equals(type)) {
                layoutEntry = 2;
                layoutId = R.layout.snap_widget_gridview_item_meeting_mem;
            } else if ("learn_grid_item".equals(type)) {
                layoutId = R.layout.snap_widget_gridview_item_learn;
                layoutEntry = 3;
            }
            // A width of 0, the default, turns off all border drawing in dispatchDraw.
            int borderWidth = a.getDimensionPixelSize(R.styleable.SnapIconTextGridView_gridBorderWidth, 0);
            int borderColor = a.getColor(R.styleable.SnapIconTextGridView_gridBorderColor,
                    context.getResources().getColor(R.color.grid_line));
            setLayoutId(layoutId);
            setLayoutEntry(layoutEntry);
            setGridBorderWidth(borderWidth);
            setGridBorderColor(borderColor);
            a.recycle();
        }
    }

    /**
     * Unlike most of the setters, the getters here use adapter without a null check; after
     * construction, init has always created it.
     */
    public int getLayoutId() {
        return adapter.getLayoutId();
    }

    public void setLayoutId(int layoutId) {
        if (adapter != null) {
            adapter.setLayoutId(layoutId);
        }
    }

    public void setLayoutEntry(int layoutEntry) {
        if (adapter != null) {
            adapter.setLayoutEntry(layoutEntry);
        }
    }

    public int getGridBorderColor() {
        return adapter.getBorderColor();
    }

    public void setGridBorderColor(int gridBorderColor) {
        if (adapter != null) {
            adapter.setBorderColor(gridBorderColor);
        }
    }

    public int getGridBorderWidth() {
        return adapter.getBorderWidth();
    }

    public void setGridBorderWidth(int gridBorderWidth) {
        adapter.setBorderWidth(gridBorderWidth);
    }

    /**
     * Created once in init. It owns the items and every appearance setting; the public methods of
     * this view only forward to it.
     */
    private ItemAdapter adapter;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set a huge height to give enough room for the items within.
        int newHeightMeasuredSpec = heightMeasureSpec;
        // With wrap_content, the height becomes AT_MOST a very large size, so GridView measures
        // every row and reports their total. Integer.MAX_VALUE >> 2 (536870911) is used because
        // MeasureSpec keeps the mode in the top two bits, so the size must fit in the remaining
        // 30.
        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            newHeightMeasuredSpec = View.MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, newHeightMeasuredSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Consumes every ACTION_MOVE so the grid never scrolls, while DOWN and UP still reach the
        // cells, so taps keep working.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int borderWidth = getGridBorderWidth();
        // Runs after the children are drawn, so the lines are painted over them.
        if (borderWidth > 0 && getChildCount() > 0) {
            View child0 = getChildAt(0);
            // The column count is derived from the first child's width; for example, a width of
            // 1080 with 360-wide cells gives 3. Rows come from child indexes, so the math treats
            // child 0 as the top-left cell.
            int perRow = getWidth() / child0.getWidth();
            int childCount = getChildCount();

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(getGridBorderColor());
            paint.setStrokeWidth(getGridBorderWidth());

            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);
                    // With 7 cells and perRow 3: indexes 2 and 5 end a row and get only a bottom
                    // line. 7 - 7 % 3 = 6, so index 6 lies in the short last row and gets only a
                    // right line. Indexes 0, 1, 3 and 4 get both.
                    if ((i + 1) % perRow == 0) {
                        canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(),
                                child.getBottom(), paint);
                    } else if ((i + 1) > childCount - childCount % perRow) { // 最后一行
                        canvas.drawLine(child.getRight(), child.getTop(), child.getRight(),
                                child.getBottom(), paint);
                    } else {
                        canvas.drawLine(child.getRight(), child.getTop(), child.getRight(),
                                child.getBottom(), paint);
                        canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(),
                                child.getBottom(), paint);
                    }
                }

                // Adds the top edge over the first row, which the loop above never draws.
                for (int i = 0; i < childCount; i++) {
                    if (i < perRow) {
                        View child = getChildAt(i);
                        canvas.drawLine(child.getLeft(), child.getTop(), child.getRight(),
                                child.getTop(), paint);
                    } else {
                        break;
                    }
                }

                int lineStart;
                // lineStart is the first index of the last row. With 6 cells and perRow 3 it is 3;
                // with 7 cells it is 6.
                if (childCount % perRow == 0) {
                    lineStart = childCount - perRow;
                } else {
                    lineStart = childCount - childCount % perRow;
                }
                for (int i = lineStart; i < childCount; i++) {
                    View child = getChildAt(i);
                    // The line is drawn at bottom - 1 because bottom is exclusive, which keeps the
                    // line on the cell's last pixel row.
                    canvas.drawLine(child.getLeft(), child.getBottom() - 1, child.getRight(),
                            child.getBottom() - 1, paint);
                }

            }
        }
    }

    /**
     * Holds the items and the settings copied in from the view. None of its setters notify
     * observers, so changes appear only after refreshData or a relayout.
     */
    private static class ItemAdapter extends BaseAdapter {

        private final List<GridItem> items = new ArrayList<>();
        /**
         * Holds a layout resource id. It serves as the default view type and is also the resource
         * that getView inflates.
         */
        private int defaultViewType;
        private int borderColor;
        private int borderWidth = 0;
        private ImageLoader imageLoader;
        private Context context;
        /**
         * 1 means a task badge, 2 a delete button and 3 a learn badge; any other value gives
         * neither.
         */
        private int layoutEntry;

        public ItemAdapter(Context context) {
            this.context = context;
        }

        public int getBorderColor() {
            return borderColor;
        }

        public void setBorderColor(int borderColor) {
            this.borderColor = borderColor;
        }

        public int getBorderWidth() {
            return borderWidth;
        }

        public void setBorderWidth(int borderWidth) {
            this.borderWidth = borderWidth;
        }

        public int getLayoutId() {
            return defaultViewType;
        }

        public void setLayoutId(int layoutId) {
            this.defaultViewType = layoutId;
        }

        public ImageLoader getImageLoader() {
            return imageLoader;
        }

        public void setLayoutEntry(int layoutEntry) {
            this.layoutEntry = layoutEntry;
        }

        public void addItems(List<GridItem> list) {
            items.addAll(list);
        }

        public void removeItem(GridItem item) {
            items.remove(item);
        }

        public void clearItems() {
            items.clear();
        }

        public void setImageLoader(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so an item's id changes when an earlier item is removed.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            GridItem item = items.get(position);
            // Returns a layout resource id, not a small index; getView inflates whatever this
            // returns.
            return item.viewType != null ? item.viewType : defaultViewType;
        }

        @Override
        public int getViewTypeCount() {
            // Counts distinct layout ids, the default included. For example, a default of A with
            // items overriding to B, B and null gives 2.
            Set<Integer> viewTypes = new HashSet<Integer>();
            viewTypes.add(defaultViewType);
            for (GridItem item : items) {
                if (item.viewType != null)
                    viewTypes.add(item.viewType);
            }
            return viewTypes.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final GridItem item = items.get(position);
            int viewType = getItemViewType(position);
            ViewHolder viewHolder;
            // A recycled view reuses its holder from the tag. Its badge and delete-button lookups
            // were fixed by the layoutEntry at the time it was inflated.
            if (convertView == null) {
                convertView = View.inflate(context, viewType, null);
                viewHolder = new ViewHolder();
                viewHolder.itemView = convertView;
                // The layout must contain img_icon as a CircleImageView and tv_title, because both
                // are used unconditionally below.
                viewHolder.icon = (CircleImageView) convertView.findViewById(R.id.img_icon);
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
                //初始化新未读消息条数tv
                if (layoutEntry == 3) {
                    viewHolder.badge = (TextView) convertView.findViewById(R.id.learn_unread_icon);
                } else if (layoutEntry == 1) {
                    viewHolder.badge = (TextView) convertView.findViewById(R.id.task_unread_icon);
                }
                if (layoutEntry == 2) {
                    viewHolder.deleteButton = (Button) convertView.findViewById(R.id.meeting_member_delete_btn);
                }
                convertView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) convertView.getTag();
            // Clearing the listener in the else branch matters: a recycled cell would otherwise
            // keep the previous item's listener.
            if (item.clickListener != null && item.clickable) {
                viewHolder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.clickListener.onItemClick(v, item);
                    }
                });
            } else {
                viewHolder.itemView.setOnClickListener(null);
            }
            viewHolder.title.setText(item.title);
            viewHolder.icon.setRectRoundRadius(item.radius);
            viewHolder.setIcon(item.icon);

            //设置删除按钮显示，并给予点击监听
            if (viewHolder.deleteButton != null) {
                if (item != null) {
                    if (item.isHidden()) {
                        viewHolder.deleteButton.setVisibility(View.GONE);
                    } else {
                        viewHolder.deleteButton.setVisibility(View.VISIBLE);
                    }
                }
                // The same action runs from the button and from the whole cell, replacing the
                // clickListener bound above.
                if (item.actionListener != null) {
                    viewHolder.deleteButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.actionListener.onItemAction(item);
                        }
                    });
                    viewHolder.itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.actionListener.onItemAction(item);
                        }
                    });
                } else {
                    // Without an actionListener, the cell keeps the clickListener bound earlier.
                    viewHolder.deleteButton.setOnClickListener(null);
                }
            }
            // Must follow every setOnClickListener, which makes the view clickable again.
            viewHolder.itemView.setClickable(item.clickable);

            //给新未读消息条数赋值
            if (layoutEntry == 3) {
                if (viewHolder.badge != null) {
                    if (item.badgeCount > 0) {
                        viewHolder.badge.setVisibility(View.VISIBLE);
                        viewHolder.badge.setText(item.badgeCount + "");
                    } else {
                        viewHolder.badge.setVisibility(View.GONE);
                    }
                }
            }

            // Same rule as above for the task badge; each branch does nothing when the layout
            // lacks the badge id.
            if (layoutEntry == 1) {
                if (viewHolder.badge != null) {
                    if (item.badgeCount > 0) {
                        viewHolder.badge.setVisibility(View.VISIBLE);
                        viewHolder.badge.setText(item.badgeCount + "");
                    } else {
                        viewHolder.badge.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }

        /**
         * An inner class, so setIcon reads the adapter's current imageLoader at bind time.
         */
        private class ViewHolder {
            View itemView;
            CircleImageView icon;
            TextView title;
            TextView badge;
            Button deleteButton;

            public void setIcon(Object icon) {
                if (imageLoader != null) {
                    // Called for every bind before the icon type is checked, even when the icon is
                    // null or not a String.
                    imageLoader.loadImage(this.icon);
                }
                if (icon == null) {
                    this.icon.setImageDrawable(null);
                } else if (icon instanceof Integer) {
                    Integer iconResId = (Integer) icon;
                    this.icon.setImageResource(iconResId);
                } else if (icon instanceof String) {
                    String iconUrl = (String) icon;
                    // With no loader, a String icon sets nothing, so a recycled cell keeps its
                    // previous image.
                    if (imageLoader != null) {
                        imageLoader.loadImage(iconUrl, this.icon);
                    }
                } else if (icon instanceof Drawable) {
                    Drawable drawable = (Drawable) icon;
                    this.icon.setImageDrawable(drawable);
                } else if (icon instanceof Bitmap) {
                    Bitmap bitmap = (Bitmap) icon;
                    this.icon.setImageBitmap(bitmap);
                }
            }
        }
    }
}
