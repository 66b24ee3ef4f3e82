/*
 * A form row from form_switch_item with a name label and a SwitchButton. The setters forward the
 * name, the checked state and the change listener to those views.
 */
package com.brasario.swipe;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.brasario.R;
import com.brasario.views.widgets.buttons.SwitchButton;

public class SwitchItemViewHolder extends BaseViewHolder {
    TextView nameView;
    SwitchButton switchButton;

    public SwitchItemViewHolder(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.form_switch_item, null));

        nameView = itemView.findViewById(R.id.name_textview);
        switchButton = itemView.findViewById(R.id.switch_button);
    }

    public void setOnCheckedChangeListener(SwitchButton.CheckedChangeListener checkedChangeListener){
        switchButton.setOnCheckedChangeListener(checkedChangeListener);
    }

    public void setName(String detailName){
        nameView.setText(detailName);
    }

    public void setChecked(boolean checked) {
        switchButton.setChecked(checked);
    }

    /**
     * Exposes the switch for callers that need more than the setters above.
     */
    public SwitchButton getSwitchButton(){
        return switchButton;
    }
}
