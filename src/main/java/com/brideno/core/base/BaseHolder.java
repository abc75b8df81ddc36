package com.brideno.core.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder of a {@link BaseAdapter}: bind fills the row from its item, event sets up its
 * handlers after the bind.
 */
public class BaseHolder<T> extends RecyclerView.ViewHolder {

    public BaseHolder(View itemView) {
        super(itemView);
    }

    /**
     * Fills the row from the item; subclasses override it and call it first.
     */
    public void bind(T data, int position) {
    }

    /**
     * Called by the adapter after bind; subclasses that react to row events override it.
     */
    public void event() {
    }

    /**
     * The row's thumbnail, whose image load the adapter clears when the row is recycled; null
     * when the row has none.
     */
    public View getImageView() {
        return null;
    }
}
