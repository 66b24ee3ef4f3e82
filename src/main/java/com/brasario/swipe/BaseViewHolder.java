/*
 * Wraps each row's content view in an ItemContainer, a white RelativeLayout that adds a selection
 * highlight, 1-pixel top and bottom dividers and a horizontal row holding the content plus an
 * accessory slot. The holder is the touch listener of that container. A press shows the highlight
 * at full alpha. A release, cancel or outside touch fades it out over 200 ms, and a release also
 * runs the click Runnable. The running fade is kept in a field so the next press can cancel it.
 * Accessory changes pass from the holder to the container, which rebuilds the accessory slot.
 */
package com.brasario.swipe;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brasario.R;
import com.brasario.util.ResourceUtils;
import com.brasario.util.DeviceUtils;
import com.brasario.util.ImageBuilder;

/**
 * Each row built on this class gets press highlighting and click handling from its own container,
 * with no separate listener.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder implements View.OnTouchListener{

    /**
     * Runs on ACTION_UP only. While null, a release only fades the highlight.
     */
    private Runnable clickListener;
    /**
     * Holds the most recent highlight fade so ACTION_DOWN can cancel it. It stays null until the
     * first release or cancel.
     */
    private ObjectAnimator fade;

    public BaseViewHolder(View itemView) {
        // The content view is wrapped before super runs, so itemView is the container and not the
        // content view. getItemContainer relies on that.
        super(new ItemContainer(itemView));

        // Registered on the container, so touches that reach the row frame drive the highlight.
        this.itemView.setOnTouchListener(this);
    }

    public BaseViewHolder(Context context, @LayoutRes int layoutRes) {
        // Inflated with a null parent, so the content view has no layout params until
        // ItemContainer adds it to its LinearLayout row.
        this(LayoutInflater.from(context).inflate(layoutRes, null));
    }

    private void hideSelection(){
        // Animates from the current alpha down to 0, so after a full press it fades from 1.
        fade = ObjectAnimator.ofFloat(getItemContainer().selectionBackground, "alpha", 0);
        fade.setDuration(200);
        fade.start();
    }

    /**
     * Row frame. Children are drawn in the order initViews adds them: selection background,
     * dividers, then the content row on top.
     */
    public static class ItemContainer extends RelativeLayout {
        /**
         * Full-size overlay whose alpha, not its visibility, shows the highlight. Its bounds are
         * set by hand in onLayout.
         */
        private View selectionBackground;

        private View topDivider;
        private View bottomDivider;

        private View contentView;

        private AccessoryType accessoryType;

        /**
         * Holds the content view and, to its right, accessoryContainer.
         */
        private LinearLayout contentRow;

        private FrameLayout accessoryContainer;
        private ImageView checkmark;

        /**
         * Builds the checkmark on first use, tinted with the theme color and scaled to 20 by 20.
         * Later calls reuse the same view.
         */
        private ImageView getCheckmark() {
            if (checkmark == null){
                checkmark = new ImageView(getContext());
                checkmark.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                checkmark.setColorFilter(ResourceUtils.getColor(R.color.theme));

                ImageBuilder builder = ImageBuilder.fromContextResource(getContext(), R.drawable.checkmark);
                checkmark.setImageDrawable(builder.scale(20, 20).toDrawable());
            }

            return checkmark;
        }

        /**
         * The slot is cleared before anything is added, so setting Checkmark twice still leaves
         * one checkmark, and None leaves the slot empty. removeAllViews detaches the cached
         * checkmark, so it can be added again without a second parent.
         */
        private void setAccessoryType(AccessoryType accessoryType){
            this.accessoryType = accessoryType;

            this.accessoryContainer.removeAllViews();

            switch (accessoryType){
                case None:
                    break;
                case Checkmark:
                    this.accessoryContainer.addView(getCheckmark());
                    break;
            }
        }

        /**
         * contentView must be stored before initViews runs, because initViews adds it to the
         * content row.
         */
        public ItemContainer(View contentView) {
            super(contentView.getContext());

            this.contentView = contentView;

            initViews();
        }

        protected void initViews(){
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setBackgroundColor(Color.WHITE);

            selectionBackground = new View(getContext());
            selectionBackground.setBackgroundResource(R.color.formSelectionBackground);
            // Starts hidden at alpha 0. onTouch raises it to 1.
            selectionBackground.setAlpha(0);
            // Added first with no rules, so it draws beneath everything added later. Its size
            // comes from onLayout.
            addView(selectionBackground);

            // Both dividers are 1 pixel tall and full width, pinned to the container's top and
            // bottom edges by RelativeLayout rules.
            topDivider = new View(getContext());
            topDivider.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            ((LayoutParams)topDivider.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            topDivider.setBackgroundResource(R.color.divider_line);

            addView(topDivider);

            bottomDivider = new View(getContext());
            bottomDivider.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            ((LayoutParams)bottomDivider.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            bottomDivider.setBackgroundResource(R.color.divider_line);

            addView(bottomDivider);

            contentRow = new LinearLayout(getContext());
            // The row has a fixed height of section_item_height, so the container's WRAP_CONTENT
            // height follows that dimension.
            contentRow.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int)getResources().getDimension(R.dimen.section_item_height)));
            contentRow.setOrientation(LinearLayout.HORIZONTAL);
            contentRow.setGravity(Gravity.CENTER_VERTICAL);
            // 20 dp of horizontal padding on each side. Vertical centering comes from the gravity
            // above.
            contentRow.setPadding(DeviceUtils.dpToPx(20), 0, DeviceUtils.dpToPx(20), 0);

            addView(contentRow);

            // Added without params, so it receives default LinearLayout params. The next line
            // casts them to set weight 1, so the content takes whatever width the accessory slot
            // leaves.
            contentRow.addView(contentView);
            ((LinearLayout.LayoutParams)contentView.getLayoutParams()).weight = 1;

            accessoryContainer = new FrameLayout(getContext());
            accessoryContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            contentRow.addView(accessoryContainer);

            // Rows start with an empty accessory slot.
            setAccessoryType(AccessoryType.None);
        }

        public View getBottomDivider() {
            return bottomDivider;
        }

        public View getContentView() {
            return contentView;
        }

        public View getTopDivider() {
            return topDivider;
        }

        /**
         * After RelativeLayout's own pass, the overlay is stretched over the whole container. r -
         * l and b - t give width and height: bounds 0..1080 by 200..344 yield a 1080 by 144
         * overlay at 0,0.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);

            selectionBackground.layout(0, 0, r - l, b - t);
        }
    }

    /**
     * None leaves the accessory slot empty. Checkmark shows the cached checkmark view.
     */
    public enum AccessoryType{
        None,
        Checkmark,
    }

    public ItemContainer getItemContainer() {
        // The cast holds because both constructors pass an ItemContainer to super.
        return ((ItemContainer)itemView);
    }

    public void setAccessoryType(AccessoryType accessoryType){
        getItemContainer().setAccessoryType(accessoryType);
    }

    public void setClickListener(Runnable clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Returns true for every event, so the container keeps receiving the gesture up to ACTION_UP.
     * Actions not listed, such as ACTION_MOVE, change nothing.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // A fade still running from the last release would dim the new highlight.
                if (fade != null)
                    fade.cancel();
                // The highlight appears at once, with no animation.
                getItemContainer().selectionBackground.setAlpha(1);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Cancel and outside touches only fade the highlight. The click listener does not
                // run.
                hideSelection();
                break;
            case MotionEvent.ACTION_UP:
                // The fade starts before the listener runs.
                hideSelection();

                if(this.clickListener != null)
                    this.clickListener.run();
                break;
        }

        return true;
    }
}
