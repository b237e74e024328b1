/*
 * Holds one list row's view references: plus and minus buttons, a count text, name, price, summary
 * and image.
 */
package com.mq.mq_manager.util;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder {

    public ImageButton plusButton;
    public ImageButton minusButton;

    public TextView name;
    public TextView price;

    public TextView summary;

    public TextView numTextView;

    public ImageView image;

}
