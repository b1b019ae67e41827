/*
 * Binds a list of file models into rows that show an icon, the file name, its size on disk, and
 * settings read from the name. The icon and detail text depend on the model subclass: images show
 * their scale type and slide interval, while animations and videos show their repeat count. Any
 * other file model whose name matches the config file name gets the config icon. Tapping a row
 * passes its model to the Callback given at construction.
 */
package io.alvarix.signage.usb.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import io.alvarix.signage.usb.R;
import io.alvarix.signage.usb.constants.AppConstants;
import io.alvarix.signage.usb.model.DBAnimationModel;
import io.alvarix.signage.usb.model.DBFileModel;
import io.alvarix.signage.usb.model.DBImageModel;
import io.alvarix.signage.usb.model.DBVideoModel;
import io.alvarix.signage.usb.model.ImageFileScaleType;
import io.alvarix.signage.usb.utils.DirectoryUtils;

import java.io.File;
import java.util.ArrayList;

public class SignageFileListAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<Object> list;
    private final LayoutInflater inflater;
    private Callback callback;

    public SignageFileListAdapter(Context context, ArrayList<Object> list, Callback callback) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.callback = callback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The same row layout is used for every entry, and viewType is ignored.
        View view = inflater.inflate(R.layout.layout_signage_file_list_item, parent, false);
        return new SignageFileListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object obj = list.get(position);
        // An entry that is not a DBFileModel leaves the holder's views as they were.
        if (holder instanceof SignageFileListViewHolder && obj instanceof DBFileModel) {
            SignageFileListViewHolder h = (SignageFileListViewHolder) holder;
            DBFileModel item = (DBFileModel) obj;
            String name = item.name;
            // File.length returns 0 for a path that does not exist, so a missing file shows the
            // formatted size of zero.
            String sizeInFormat = DirectoryUtils.getBitsSizeInFormat((new File(item.fileUri.getPath())).length());
            String info = "";

            // Fallback icon when none of the branches below matches.
            int iconRes = R.drawable.icon_unknown;

            // The subclasses are tested before the config-name check, so a config file name only
            // matters for a file model that is none of these three types.
            if (item instanceof DBImageModel) {
                iconRes = R.drawable.icon_image;
                DBImageModel df = (DBImageModel) item;
                // Settings are read only when the name carries them; otherwise info stays empty
                // and the info view is hidden.
                if (df.isNameHasInfo()) {
                    ImageFileScaleType scaleType = df.getScaleType();
                    if (scaleType != null) {
                        info = "Scale Type: " + scaleType.type;
                    }
                    int slideInterval = df.getSlideInterval();
                    // An interval of zero or less counts as absent.
                    if (slideInterval > 0) {
                        String str = "Slide Interval: " + slideInterval;
                        // Example: a scale type plus an interval of 5 give two lines, "Scale Type:
                        // <type>" and then "Slide Interval: 5"; an interval with no scale type
                        // gives only the second line.
                        if (!TextUtils.isEmpty(info))
                            str = info + "\n" + str;
                        info = str;
                    }
                }
            } else if (item instanceof DBAnimationModel) {
                iconRes = R.drawable.icon_gif;
                DBAnimationModel df = (DBAnimationModel) item;
                if (df.isNameHasInfo()) {
                    int gifRepeatCount = df.getGifRepeatCount();
                    // A repeat count of zero or less shows no info line.
                    if (gifRepeatCount > 0) {
                        info = "Gif Repeat Count: " + gifRepeatCount;
                    }
                }
            } else if (item instanceof DBVideoModel) {
                iconRes = R.drawable.icon_video;
                DBVideoModel df = (DBVideoModel) item;
                if (df.isNameHasInfo()) {
                    int videoRepeatCount = df.getVideoRepeatCount();
                    if (videoRepeatCount > 0) {
                        info = "Video Repeat Count: " + videoRepeatCount;
                    }
                }
            } else if (AppConstants.CONFIG_FILE_NAME.equalsIgnoreCase(name)) {
                iconRes = R.drawable.icon_config;
            }
            h.iv.setImageResource(iconRes);
            // The same tint is applied to every icon type.
            h.iv.setColorFilter(ContextCompat.getColor(context, R.color.purple_500));
            h.tv.setText(name);
            setText(h.tvDetails, sizeInFormat);
            setText(h.tvInfo, info);
            // Each bind sets a new listener that captures this row's item, so a recycled row
            // reports its current model.
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no callback, taps do nothing.
                    if (callback != null)
                        callback.onClick(item);
                }
            });
        }

    }

    /**
     * Empty or null text sets the view to GONE so it takes no space. Otherwise it is made visible
     * again, which is needed because a recycled holder may have hidden it.
     */
    private void setText(TextView tv, String text) {
        if (TextUtils.isEmpty(text)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        }
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    public interface Callback {
        void onClick(DBFileModel item);
    }

    /**
     * Looks up the four child views once per inflated row, so binds do not repeat findViewById.
     */
    private class SignageFileListViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv;
        private TextView tv;
        private TextView tvDetails;
        private TextView tvInfo;

        public SignageFileListViewHolder(@NonNull View itemView) {
            super(itemView);
            this.iv = itemView.findViewById(R.id.image_view);
            this.tv = itemView.findViewById(R.id.text_view);
            this.tvDetails = itemView.findViewById(R.id.text_view_details);
            this.tvInfo = itemView.findViewById(R.id.text_view_info);
        }
    }
}
