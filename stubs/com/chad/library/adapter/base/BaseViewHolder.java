/* Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseViewHolder (com.chad.library, not served). */
package com.chad.library.adapter.base;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    BaseQuickAdapter adapter;

    public BaseViewHolder(View view) {
        super(view);
    }

    public BaseViewHolder setText(int viewId, CharSequence text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
        return this;
    }

    public BaseViewHolder setText(int viewId, int stringResId) {
        ((TextView) itemView.findViewById(viewId)).setText(stringResId);
        return this;
    }

    // Clicks on these child views go to the adapter's child click listener, with this row's position
    @SuppressWarnings("unchecked")
    public BaseViewHolder addOnClickListener(int... viewIds) {
        // A missing view id throws here; the library skips views it can't find.
        for (int viewId : viewIds) {
            itemView.findViewById(viewId).setOnClickListener(v -> {
                if (adapter.onItemChildClickListener != null)
                    adapter.onItemChildClickListener.onItemChildClick(adapter, v, getAdapterPosition());
            });
        }
        return this;
    }
}
