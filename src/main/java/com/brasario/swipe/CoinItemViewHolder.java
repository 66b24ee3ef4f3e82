/*
 * A form row from form_coin_item showing a name, an integer coin value and a coin image. bind
 * writes the name, and writes the value as decimal text.
 */
package com.brasario.swipe;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasario.R;

public class CoinItemViewHolder extends BaseViewHolder{
    TextView nameView;
    TextView coinValueView;
    ImageView coinImageView;

    public CoinItemViewHolder(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.form_coin_item, null));

        nameView = itemView.findViewById(R.id.name_textview);
        coinValueView = itemView.findViewById(R.id.coinvalue_textview);
        coinImageView = itemView.findViewById(R.id.coin_imageView);
    }

    public void setValueColor(@ColorInt int color){
        coinValueView.setTextColor(color);
    }

    public void bind(String detailName, int coinValue){
        nameView.setText(detailName);
        // String.valueOf turns 250 into "250". Passing the int directly would pick the
        // TextView.setText overload that treats it as a resource id.
        coinValueView.setText(String.valueOf(coinValue));
    }
}
