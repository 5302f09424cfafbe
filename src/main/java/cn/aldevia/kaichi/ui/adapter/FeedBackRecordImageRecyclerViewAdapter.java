/*
 * Shows a list of images, one row per string in data, each parsed as a URI and loaded into a
 * Fresco SimpleDraweeView.
 */
package cn.aldevia.kaichi.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.aldevia.kaichi.R;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class FeedBackRecordImageRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * The caller's list itself; the item count is its size.
     */
    List<String> data;
    public FeedBackRecordImageRecyclerViewAdapter(Context context,List<String> data){
        this.context = context;
        this.data = data;


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if(viewHolder == null){
            View temp = LayoutInflater.from(context).inflate(R.layout.activity_feedbafckrecord_list_image_item,parent,false);
            viewHolder = new FeedBackRecordImageRecyclerViewAdapter.ItemViewHolder(temp);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // TextUtils.isEmpty is true for null or empty, so such entries are skipped. A recycled row
        // then keeps whatever image it showed before.
        if(!TextUtils.isEmpty(data.get(position))){
            Uri uri = Uri.parse(data.get(position));
            ((ItemViewHolder) holder).feedback_imageView.setImageURI(uri);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the single image view found in the inflated row layout.
     */
    static class ItemViewHolder extends  RecyclerView.ViewHolder{
        SimpleDraweeView feedback_imageView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            feedback_imageView = (SimpleDraweeView) itemView.findViewById(R.id.feedback_imageView);
        }
    }
}
