/*
 * Lists login type names as icons. For each type it looks up the registered login adapter and
 * shows that adapter's icon drawable, and only those icons are made clickable. Clicks come back to
 * this adapter, which finds the item's position through the RecyclerView captured on attach. It
 * then forwards the type name to the registered item listener.
 */
package com.common.account.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.adapter.LoginAdapterManager;
import com.common.login.ui.R;

import java.util.List;

import resources.ResourceUtils;

public class LoginMainOtherTypeAdapter extends RecyclerView.Adapter<LoginMainOtherTypeAdapter.OtherTypeViewHolder>
        implements View.OnClickListener {

    protected Context context; // 上下文
    private List<String> items; // 数据集合
    /**
     * Captured in onAttachedToRecyclerView and used by onClick to turn a clicked view into its
     * position.
     */
    private RecyclerView recyclerView;
    private OnItemClickListener itemClickListener;

    public LoginMainOtherTypeAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(OtherTypeViewHolder holder, int position) {
        String type = items.get(position);
        AbstractLoginAdapter adapter = LoginAdapterManager.getInstance().getAdapter(type);
        // Types with no registered adapter or no icon bean get no image and no click listener, so a
        // recycled holder keeps neither from its previous item.
        if (null != adapter && null != adapter.getIconBean()) {
            // The icon bean's name is resolved as a drawable resource name each time an item is
            // bound.
            int resourceId = ResourceUtils.getResourceId("drawable", adapter.getIconBean().getIconName());

            holder.icon.setImageResource(resourceId);
            holder.icon.setOnClickListener(this);
        } else {
            holder.icon.setImageDrawable(null);
            holder.icon.setOnClickListener(null);
        }
    }

    @Override
    public OtherTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 加载布局
        View item = LayoutInflater.from(context).inflate(R.layout.login_main_other_type_item, parent, false);
        return new OtherTypeViewHolder(item);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View v) {
        // The icon's parent is taken as the item view, which holds only when the icon is a direct
        // child of the item root. A negative position, as for a view no longer laid out, is
        // ignored below.
        int position = recyclerView.getChildLayoutPosition((View)v.getParent());
        if (itemClickListener != null && position >= 0) {
            itemClickListener.onItemClick(recyclerView, v, position, items.get(position));
        }
    }

    /**
     * Only one listener is kept. A new call replaces the previous one, and null stops forwarding.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    static class OtherTypeViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder by login_other_type_img and reused on every rebind.
         */
        ImageView icon;

        public OtherTypeViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.login_other_type_img);
        }
    }

    public interface OnItemClickListener {
        /**
         * @param view 点击 item 中的那个 View
         * @param position 点击 item 的位置
         * @param item 点击 item 的对应的对象
         */
        void onItemClick(RecyclerView parent, View view, int position, String item);
    }
}
