package com.brasario.swipe;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brasario.R;
import com.brasario.adapter.ChannelAdapter;
import com.brasario.util.ResourceUtils;
import com.brasario.util.ImageBuilder;
import com.brasario.util.ImageLoader;

/**
 * Side-menu entry with icon, label and optional right button. Selection changes the text and icon
 * tint.
 */
public class SideMenuItemViewHolder extends SelectableViewHolder{
    private ImageView iconView;
    private TextView titleView;
    private ImageButton rightButton;

    private ChannelAdapter.ItemData item;

    public SideMenuItemViewHolder(ViewGroup viewGroup) {
        super(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.side_menu_item, null));

        // Must be set before setSelected(false) below, which uses the selection background.
        setSelectionBackground(itemView.findViewById(R.id.selection_backgroud));

        iconView = itemView.findViewById(R.id.imageview);
        titleView = itemView.findViewById(R.id.textview);
        rightButton = itemView.findViewById(R.id.right_button);

        Typeface typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        titleView.setTypeface(typeface);

        // Runs after titleView is found, since the override sets its color.
        setSelected(false);
    }

    /**
     * Plain icons without an image URL are tinted to match selection. Loaded images keep their
     * own colors.
     */
    private void updateIconColor(){
        if(item == null || item.imageUrl == null)
            iconView.setColorFilter(ResourceUtils.getColor(isSelected() ? R.color.white : R.color.sideMenuText));
        else
            iconView.setColorFilter(null);
    }

    /**
     * Plain icons use side_menu_icon_size and loaded images use side_menu_image_size. Both
     * are square.
     */
    private void updateIconSize(){
        int imageSize = (int)itemView.getResources().getDimension(R.dimen.side_menu_image_size);
        int iconSize = (int)itemView.getResources().getDimension(R.dimen.side_menu_icon_size);

        if(item == null || item.imageUrl == null){
            iconView.getLayoutParams().width = iconSize;
            iconView.getLayoutParams().height = iconSize;
        }else{
            iconView.getLayoutParams().width = imageSize;
            iconView.getLayoutParams().height = imageSize;
        }
    }

    public void bind(ChannelAdapter.ItemData item){
        this.item = item;

        titleView.setText(item.label);

        // Without an image URL the icon comes from iconRes. Otherwise the URL is loaded as a
        // round image with DiskCacheStrategy.SOURCE.
        if(item.imageUrl == null) {
            ImageLoader.load(iconView, item.iconRes).show();
        }else {
            ImageLoader.load(iconView, item.imageUrl).diskCache(DiskCacheStrategy.SOURCE).shape(ImageLoader.ImageShape.Cirlcle).show();
        }

        // Runs after item is stored, because both helpers read item.imageUrl.
        updateIconColor();
        updateIconSize();

        // actionIconRes of 0 or less means no right button. Otherwise its drawable is scaled to 24
        // by 24.
        if(item.actionIconRes > 0){
            ImageBuilder builder = ImageBuilder.fromContextResource(rightButton.getContext(), item.actionIconRes);
            rightButton.setImageDrawable(builder.scale(24, 24).toDrawable());
            rightButton.setVisibility(View.VISIBLE);
        }else{
            rightButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // The icon tint follows through updateIconColor, which also checks the stored item.
        int colorResId = selected ? R.color.white : R.color.sideMenuText;
        titleView.setTextColor(ResourceUtils.getColor(colorResId));

        updateIconColor();
    }

    public ImageButton getRightButton() {
        return rightButton;
    }
}
