/*
 * Binds a list of Breed objects to RecyclerView rows inflated from item_breed, filling one icon,
 * one name and one description per row. The adapter keeps the list reference it was given. Both
 * getItemCount and binding therefore read whatever that list holds at the time. One optional
 * listener, which may be set before or after binding, receives the Breed of a tapped row.
 */
package com.sellafen.pet.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellafen.pet.R;
import com.sellafen.pet.model.Breed;

import java.util.List;

public class BreedAdapter extends RecyclerView.Adapter<BreedAdapter.ViewHolder> {

    private List<Breed> breedList;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Breed breed);
    }

    /**
     * Replacing the listener also affects rows that are already bound, because each click lambda
     * reads this field when clicked, not when bound.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public BreedAdapter(List<Breed> breedList) {
        this.breedList = breedList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_breed, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Breed breed = breedList.get(position);
        holder.tvName.setText(breed.getName());
        holder.tvDesc.setText(breed.getDescription());
        holder.ivIcon.setImageResource(breed.getIconResId());

        // 添加点击事件
        holder.itemView.setOnClickListener(v -> {
            // With no listener set, taps are ignored.
            if (listener != null) {
                listener.onItemClick(breed);
            }
        });
    }

    @Override
    public int getItemCount() {
        return breedList.size();
    }

    /**
     * Looks up the three child views once per inflated row, so binding does not search the view
     * tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvName, tvDesc;

        ViewHolder(View view) {
            super(view);
            ivIcon = view.findViewById(R.id.iv_breed_icon);
            tvName = view.findViewById(R.id.tv_breed_name);
            tvDesc = view.findViewById(R.id.tv_breed_desc);
        }
    }
}
