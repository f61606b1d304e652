/*
 * Adapts a list of image Uris to grid cells, optionally preceded by one camera tile. When
 * showCamera is set, each adapter position is one past its list index, and getItemViewType,
 * getItemCount and getUri all apply that offset. Only photo cells are bound, through Glide.
 * Callers that replace the list with setUris must notify the adapter themselves.
 */
package com.torvetec.module.photopick.album;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torvetec.module.framework.base.view.widget.recyclerview.ListenClickAdapter;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.photopick.R;

import java.util.List;

class AlbumAdapter extends ListenClickAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<Uri> uris;
    private boolean showCamera;

    public AlbumAdapter(Context context, List<Uri> uris, boolean showCamera) {
        this.context = context;
        this.uris = uris;
        this.showCamera = showCamera;
        inflater = LayoutInflater.from(context);
    }

    public void setUris(List<Uri> uris) {
        this.uris = uris;
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, int position) {
        // 类型 2 为图片项
        if (getItemViewType(position) == 2) {
            PhotoViewHolder pHolder = (PhotoViewHolder) holder;
            Uri uri = getUri(position);
            try {
                // Loads center-cropped with no disk caching; any exception from the loader is
                // printed and the cell is left unbound.
                ImageLoader.with(context)
                        .load(uri)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .centerCrop()
                        .into(pHolder.photoImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 类型 1 为拍照项
        if (viewType == 1) {
            // The camera cell is never bound, so its look comes only from its layout.
            return new CameraViewHolder(inflater.inflate(R.layout.photopick_album_camera_item, null));
        } else {
            return new PhotoViewHolder(inflater.inflate(R.layout.photopick_album_item, null));
        }
    }

    @Override
    public int getItemCount() {
        // Example: five Uris plus the camera tile give six items.
        return showCamera ? (uris.size() + 1) : uris.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && showCamera) {
            return 1;
        } else {
            return 2;
        }
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView photoImage;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoImage = itemView.findViewById(R.id.photopick_select_photo_iv_photo);
        }
    }

    class CameraViewHolder extends RecyclerView.ViewHolder {
        ImageView cameraImage;

        public CameraViewHolder(View itemView) {
            super(itemView);
            cameraImage = itemView.findViewById(R.id.story_select_picture_camera_item);
        }
    }

    /**
     * With the camera tile, position 3 returns index 2; position 0 is the tile itself and must not
     * be passed here.
     */
    public Uri getUri(int position) {
        return showCamera ? uris.get(position - 1) : uris.get(position);
    }
}
