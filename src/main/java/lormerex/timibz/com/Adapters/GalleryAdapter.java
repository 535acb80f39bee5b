/*
 * Shows community gallery covers as RecyclerView rows, each an image loaded by Glide with a
 * placeholder while it loads. Tapping an image posts an EventBusGalleryImageClick carrying the
 * row's adapter position. A subscriber maps that position back to the list passed to the
 * constructor.
 */
package lormerex.timibz.com.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import lormerex.timibz.com.Models.community.CommunityGallery;
import lormerex.timibz.com.Models.eventbus.EventBusGalleryImageClick;
import lormerex.timibz.com.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryHolder> {
    private List<CommunityGallery> galleryList = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;

    public GalleryAdapter(Context context, List<CommunityGallery> galleryList) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        // Keeps the caller's list rather than a copy, so the positions posted by taps index into
        // it.
        this.galleryList = galleryList;
    }

    @Override
    public GalleryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GalleryHolder(layoutInflater.inflate(R.layout.row_gallery,parent,false));
    }

    @Override
    public void onBindViewHolder(GalleryHolder holder, int position) {
        CommunityGallery gallery = galleryList.get(position);
        // centerCrop fills the image view and crops the cover's edges to fit. The placeholder
        // shows until the URL finishes loading.
        Glide.with(context).load(gallery.getCoverUrl()).centerCrop().placeholder(R.drawable.category_horror).into(holder.imageViewGalery);
    }

    @Override
    public int getItemCount() {
        return galleryList.size();
    }

    class GalleryHolder extends RecyclerView.ViewHolder{
        ImageView imageViewGalery;
        public GalleryHolder(View itemView) {
            super(itemView);
            imageViewGalery = itemView.findViewById(R.id.imageViewRowGallery);

            imageViewGalery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it follows moved rows. During removal
                    // it is NO_POSITION (-1) and is posted as is.
                    EventBus.getDefault().post(new EventBusGalleryImageClick(getAdapterPosition()));
                }
            });
        }
    }
}
