/*
 * Shows a list of colour values as swatches in a RecyclerView. onCreateViewHolder inflates
 * item_color_picker, and onBindViewHolder paints that row's view with the colour at its position
 * and wires its click. The listener is set apart from the constructor and may stay null, in which
 * case taps do nothing. The colour list is kept as the reference passed in, so its size at each
 * getItemCount call decides how many rows there are.
 */
package com.brivoza.storyartapp.adaptar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivoza.storyartapp.R;

import java.util.List;

/**
 * One swatch a colour; a tap hands the colour to the listener.
 */
public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ViewHolder> {
    private final Context context;
    private final List<Integer> colorPickerColors;
    /**
     * Not final and not set by the constructor: it stays null until setOnColorPickerClickListener
     * is called.
     */
    private OnColorPickerClickListener onColorPickerClickListener;

    public interface OnColorPickerClickListener {
        void onColorPickerClickListener(int colorCode);
    }

    public ColorPickerAdapter(Context context, List<Integer> colorPickerColors) {
        this.context = context;
        this.colorPickerColors = colorPickerColors;
    }

    public void setOnColorPickerClickListener(OnColorPickerClickListener onColorPickerClickListener) {
        this.onColorPickerClickListener = onColorPickerClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_color_picker, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The value is captured by the click lambda below, so a recycled holder reports the colour
        // of the position it was last bound to.
        int color = colorPickerColors.get(position);
        holder.colorPickerView.setBackgroundColor(color);
        holder.colorPickerView.setOnClickListener(v -> {
            // Taps before a listener is set are dropped rather than throwing a
            // NullPointerException.
            if (onColorPickerClickListener != null) {
                onColorPickerClickListener.onColorPickerClickListener(color);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colorPickerColors.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final View colorPickerView;

        ViewHolder(View itemView) {
            super(itemView);
            colorPickerView = itemView.findViewById(R.id.color_picker_view);
        }
    }
}
