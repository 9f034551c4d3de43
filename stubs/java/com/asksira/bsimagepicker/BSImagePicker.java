// Stand-in for the BSImagePicker library, written for this project (no registry serves it).
package com.asksira.bsimagepicker;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Bottom sheet for picking several images from Pictures and DCIM. */
public class BSImagePicker extends BottomSheetDialogFragment {

    public interface OnMultiImageSelectedListener {
        void onMultiImageSelected(List<Uri> uriList, String tag);
    }

    public interface ImageLoaderDelegate {
        void loadImage(File imageFile, ImageView ivImage);
    }

    /** Collects the settings (colours are resource ids) into the fragment's arguments. */
    public static class Builder {
        private final Bundle b = new Bundle();

        public Builder(String providerAuthority) { b.putString("auth", providerAuthority); }
        /** No-op: the picker is always multi-select. */
        public Builder isMultiSelect() { return this; }
        public Builder setMinimumMultiSelectCount(int n) { b.putInt("min", n); return this; }
        public Builder setMaximumMultiSelectCount(int n) { b.putInt("max", n); return this; }
        public Builder setMultiSelectBarBgColor(int colorRes) { b.putInt("bg", colorRes); return this; }
        public Builder setMultiSelectTextColor(int colorRes) { b.putInt("text", colorRes); return this; }
        public Builder setMultiSelectDoneTextColor(int colorRes) { b.putInt("done", colorRes); return this; }
        public Builder setOverSelectTextColor(int colorRes) { b.putInt("over", colorRes); return this; }
        public Builder disableOverSelectionMessage() { b.putBoolean("quiet", true); return this; }

        public BSImagePicker build() {
            BSImagePicker p = new BSImagePicker();
            p.setArguments(b);
            return p;
        }
    }

    private final List<File> files = new ArrayList<>(), picked = new ArrayList<>();
    private Context host;
    private Bundle a;
    private TextView count;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = context;
    }

    /** The colour whose resource id is under key, else def. */
    private int color(String key, int def) {
        return a.containsKey(key) ? ContextCompat.getColor(host, a.getInt(key)) : def;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        a = requireArguments();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        int done = color("done", 0xFF0099CC);
        // Scans the Pictures and DCIM folders on disk and sorts by file modification time, newest
        // first. The library instead reads the device's images through a MediaStore query, so
        // files elsewhere that it would show never appear here.
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        Collections.sort(files, (x, y) -> Long.compare(y.lastModified(), x.lastModified()));

        LinearLayout bar = new LinearLayout(host);
        bar.setBackgroundColor(color("bg", -1));
        bar.setPadding(pad, pad, pad, pad);
        count = new TextView(host);
        bar.addView(count, new LinearLayout.LayoutParams(0, -2, 1f));
        TextView ok = new TextView(host);
        ok.setText("Done");
        ok.setTextColor(done);
        ok.setOnClickListener(v -> finish());
        bar.addView(ok);
        updateCount();

        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                ImageView iv = new ImageView(host) {
                    @Override
                    protected void onMeasure(int w, int h) {
                        super.onMeasure(w, w);
                    }
                };
                iv.setLayoutParams(new RecyclerView.LayoutParams(-1, -2)); // square
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return new RecyclerView.ViewHolder(iv) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder h, int pos) {
                ImageView iv = (ImageView) h.itemView;
                File f = files.get(pos);
                int p = picked.contains(f) ? pad / 3 : 0;
                iv.setSelected(p > 0);
                iv.setBackgroundColor(p > 0 ? done : 0);
                iv.setPadding(p, p, p, p);
                ((ImageLoaderDelegate) host).loadImage(f, iv);
                iv.setOnClickListener(v -> toggle(h.getAdapterPosition()));
            }

            @Override
            public int getItemCount() {
                return files.size();
            }
        };
        RecyclerView grid = new RecyclerView(host);
        grid.setLayoutManager(new GridLayoutManager(host, 3));
        grid.setAdapter(adapter);

        LinearLayout root = new LinearLayout(host);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(grid, new LinearLayout.LayoutParams(-1, -1));
        return root;
    }

    private void scan(File dir) {
        File[] list = dir.listFiles();
        if (list == null) return;
        for (File f : list) {
            if (f.isDirectory()) scan(f);
            else if (f.getName().matches("(?i).*\\.(jpe?g|png|webp|gif|bmp)")) files.add(f);
        }
    }

    private void updateCount() {
        count.setText(picked.size() + " selected");
        count.setTextColor(color("text", 0xFF000000));
    }

    private void toggle(int pos) {
        if (!picked.remove(files.get(pos))) {
            int max = a.getInt("max", Integer.MAX_VALUE);
            if (picked.size() >= max) {
                count.setTextColor(color("over", 0xFFCC0000));
                if (!a.getBoolean("quiet")) Toast.makeText(host, "At most " + max, Toast.LENGTH_SHORT).show();
                return;
            }
            picked.add(files.get(pos));
        }
        adapter.notifyItemChanged(pos);
        updateCount();
    }

    private void finish() {
        if (picked.size() < a.getInt("min", 1)) return;
        List<Uri> uris = new ArrayList<>();
        for (File f : picked) uris.add(FileProvider.getUriForFile(host, a.getString("auth"), f));
        ((OnMultiImageSelectedListener) host).onMultiImageSelected(uris, getTag());
        dismiss();
    }
}
