package com.brideno.core.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items: subclasses create the holders from {@link #inflater},
 * and each row is bound through {@link BaseHolder#bind(Object, int)}.
 */
public abstract class BaseAdapter<T, H extends BaseHolder> extends RecyclerView.Adapter<H> {

    protected LayoutInflater inflater;
    protected List<T> dataSource = new ArrayList<>();

    public BaseAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setDataSource(List<T> dataSource) {
        this.dataSource = dataSource;
        notifyDataSetChanged();
    }

    public List<T> getDataSource() {
        return dataSource;
    }

    /**
     * Horizontal margin of the rows; adapters whose rows take a margin override this.
     */
    public void setPadding(int padding) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(H holder, int position) {
        holder.bind(dataSource.get(position), position);
        holder.event();
    }

    @Override
    public int getItemCount() {
        return dataSource == null ? 0 : dataSource.size();
    }
}
