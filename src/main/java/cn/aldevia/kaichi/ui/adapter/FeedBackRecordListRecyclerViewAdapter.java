/*
 * Shows a feedback conversation: a header row carrying a label, then messages from the user and
 * from customer service, each with its own layout. getItemViewType maps position 0 to the header
 * type -1 and every other row to its source value. onCreateViewHolder picks the layout from that
 * type, and onBindViewHolder fills the matching holder. User rows show up to three attached
 * images; tapping one calls clickImage, which opens GalleryActivity with that row's images, the
 * chosen index and the tapped view's on-screen bounds. The list_image buffer is shared across
 * binds and rebuilt on each user-row bind.
 */
package cn.aldevia.kaichi.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.mvp.presenter.FeedbackRecordViewPresenter;
import cn.aldevia.kaichi.ui.module.feedback.GalleryActivity;
import cn.aldevia.kaichi.util.DateUtil;

import com.facebook.drawee.view.SimpleDraweeView;
import com.legendmohe.fontabletextview.FontableTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class FeedBackRecordListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * An Activity rather than a plain Context because clickImage needs its window and its
     * transition override.
     */
    Activity context;
    ArrayList<FeedbackRecordViewPresenter.FeedBackRecordData> data;
    /**
     * Text for the header row only.
     */
    String label;
    /**
     * Scratch copy of the current row's image strings, cleared and refilled on every user-row
     * bind. It only holds that row's data during the bind.
     */
    List<String> list_image = new ArrayList<>();

    public FeedBackRecordListRecyclerViewAdapter(Activity context, ArrayList<FeedbackRecordViewPresenter.FeedBackRecordData> data, String label){
        this.context = context;
        this.data = data;
        this.label = label;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header, whatever its source. The item stored at index 0 is
        // therefore never shown as a message, though it still counts in getItemCount.
        int type = data.get(position).source;
        if(position == 0){
            type = -1;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
         // Type -1 is the header and 1 is a user message. Every other value, including 0, uses the
         // customer-service layout.
         if(viewType == -1){
             if(viewHolder == null){

                 View temp = LayoutInflater.from(context).inflate(R.layout.activity_feedbackrecord_list_header_item,parent,false);
                 viewHolder = new ItemViewHolderHeader(temp);
             }
        }else if (viewType == 1) {
             if(viewHolder == null){
                 View temp = LayoutInflater.from(context).inflate(R.layout.activity_feedbafckrecord_list_me_item,parent,false);
                 viewHolder = new ItemViewHolderUser(temp);
             }
        }else{
             if(viewHolder == null){
                 View temp = LayoutInflater.from(context).inflate(R.layout.activity_feedbafckrecord_list_sc_item,parent,false);
                 viewHolder = new ItemViewHolderCS(temp);
             }
         }

        return viewHolder;
    }

    /**
     * Same rewrite as dateFormat in FeedBackListRecyclerViewAdapter. When both '-' and 'T' occur,
     * it drops the last eight characters and turns '-' into '/' and 'T' into two spaces; otherwise
     * it returns the input unchanged.
     */
    public String dateFormat(String createTiem){//将远程返回的时间格式化
        String trimmed = "";String formatted = "";
        String time = createTiem;
        boolean hasDash = time.contains("-");
        boolean hasT = time.contains("T");

        if(hasDash && hasT) {
            trimmed = time.substring(0, time.length() - 8);
            formatted = trimmed.replace("-", "/").replace("T", "  ");
            return formatted;
        }
        return time;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The holder class follows from the view type, so this instanceof chain takes the branch
        // onCreateViewHolder chose.
        if(holder instanceof ItemViewHolderHeader) {
            ((ItemViewHolderHeader) holder).label_text.setText(label);
        }else  if(holder instanceof ItemViewHolderUser){

            ((ItemViewHolderUser) holder).feedback_content_textview_User.setText(data.get(position).content);
            ((ItemViewHolderUser) holder).feedback_date_textview_User.setText(dateFormat(data.get(position).create_time));
            Uri uri_me = null;
            SimpleDraweeView image_me = ((ItemViewHolderUser) holder).image_me;
            // With no avatar URL the view is left alone, so a recycled row may still show an
            // earlier image.
            if(UserManager.getInstance().getAvatarUrl() != null) {
                uri_me = Uri.parse(UserManager.getInstance().getAvatarUrl());
                image_me.setImageURI(uri_me);
            }
            // The copy lets the switch below read the images by index.
            list_image.clear();
            for(String s:data.get(position).image){
                list_image.add(s);
            }

            SimpleDraweeView feedback_imageView1 = ((ItemViewHolderUser) holder).feedback_imageView1;
            SimpleDraweeView feedback_imageView2 = ((ItemViewHolderUser) holder).feedback_imageView2;
            SimpleDraweeView feedback_imageView3 = ((ItemViewHolderUser) holder).feedback_imageView3;

            // The array length decides how many of the three image views stay visible. For
            // example, length 2 shows views 1 and 2 and hides view 3. Lengths above 3 fall to
            // default, so visibility stays as the recycled row had it.
            switch (data.get(position).image.length){
                case 3:
                    ((ItemViewHolderUser) holder).feedback_imageView1.setVisibility(View.VISIBLE);
                    ((ItemViewHolderUser) holder).feedback_imageView2.setVisibility(View.VISIBLE);
                    ((ItemViewHolderUser) holder).feedback_imageView3.setVisibility(View.VISIBLE);

                    // If any of the three strings is null or empty, none of the three images is
                    // set for this row.
                    if (TextUtils.isEmpty(list_image.get(0))||TextUtils.isEmpty(list_image.get(1))||TextUtils.isEmpty(list_image.get(2))) {
                    }else {
                        Uri uri1 = Uri.parse(list_image.get(0));
                        Uri uri2 = Uri.parse(list_image.get(1));
                        Uri uri3 = Uri.parse(list_image.get(2));
                        feedback_imageView1.setImageURI(uri1);
                        feedback_imageView2.setImageURI(uri2);
                        feedback_imageView3.setImageURI(uri3);
                    }
                    break;
                case 2:
                    ((ItemViewHolderUser) holder).feedback_imageView1.setVisibility(View.VISIBLE);
                    ((ItemViewHolderUser) holder).feedback_imageView2.setVisibility(View.VISIBLE);
                    ((ItemViewHolderUser) holder).feedback_imageView3.setVisibility(View.GONE);

                    if (TextUtils.isEmpty(list_image.get(0))||TextUtils.isEmpty(list_image.get(1))) {
                    }else {
                        Uri uri1 = Uri.parse(list_image.get(0));
                        Uri uri2 = Uri.parse(list_image.get(1));
                        feedback_imageView1.setImageURI(uri1);
                        feedback_imageView2.setImageURI(uri2);
                    }
                    break;
                case 1:
                    ((ItemViewHolderUser) holder).feedback_imageView1.setVisibility(View.VISIBLE);
                    ((ItemViewHolderUser) holder).feedback_imageView2.setVisibility(View.GONE);
                    ((ItemViewHolderUser) holder).feedback_imageView3.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(list_image.get(0))) {
                        Uri uri1 = Uri.parse(list_image.get(0));
                        feedback_imageView1.setImageURI(uri1);
                    }
                    break;
                case 0:
                    ((ItemViewHolderUser) holder).feedback_imageView1.setVisibility(View.GONE);
                    ((ItemViewHolderUser) holder).feedback_imageView2.setVisibility(View.GONE);
                    ((ItemViewHolderUser) holder).feedback_imageView3.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            ((ItemViewHolderUser) holder).feedback_imageView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Listeners are set on all three views even when hidden. Each passes its fixed
                    // index 0, 1 or 2 as the gallery's starting selection.
                    clickImage(v, position,0);
                }
            });
            ((ItemViewHolderUser) holder).feedback_imageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickImage(v, position, 1);
                }
            });
            ((ItemViewHolderUser) holder).feedback_imageView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickImage(v, position, 2);
                }
            });
        }else{
            ((ItemViewHolderCS) holder).feedback_content_textview.setText(data.get(position).content);
            // The create_time is rewritten by dateFormat and then passed to
            // DateUtil.string2Timezone with the same pattern for input and output and the device's
            // default time-zone ID. Only customer-service rows take this second step.
            String feedback_date = dateFormat(data.get(position).create_time);
            feedback_date = DateUtil.string2Timezone("yyyy/MM/dd HH:mm", feedback_date, "yyyy/MM/dd HH:mm", TimeZone.getDefault().getID());
            ((ItemViewHolderCS) holder).feedback_date_textview.setText(feedback_date);
        }
    }

    /**
     * Collects the tapped view's screen position and size, then starts GalleryActivity with the
     * row's whole image array and the selected index under the keys PHOTO_SOURCE_ID,
     * PHOTO_SELECT_POSITION and PHOTO_SELECT_X/Y/W/H_TAG.
     */
    public void clickImage(View view,int position,int select) {//点击图片进入相册查看

            int[] location = new int[2];
            // On API 19 and above, the top of the window's visible frame is added to y. For
            // example, a view at screen y 300 under a frame top of 72 is sent as 372. Below 19 the
            // raw screen location is sent.
            if (Build.VERSION.SDK_INT >= 19) {
                Rect frame = new Rect();
                context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                int statusBarHeight = frame.top;
                view.getLocationOnScreen(location);
                location[1] += statusBarHeight;
            } else {
                view.getLocationOnScreen(location);
            }

            view.invalidate();
            int width = view.getWidth();
            int height = view.getHeight();
        Intent intent = new Intent(context, GalleryActivity.class);
        Bundle b = new Bundle();
        // The full array from data is sent rather than list_image, so the gallery gets this row's
        // images even if list_image now holds another row's.
        b.putStringArray("PHOTO_SOURCE_ID", data.get(position).image);
        intent.putExtras(b);
        intent.putExtra("PHOTO_SELECT_POSITION",select);
        intent.putExtra("PHOTO_SELECT_X_TAG", location[0]);
        intent.putExtra("PHOTO_SELECT_Y_TAG", location[1]);
        intent.putExtra("PHOTO_SELECT_W_TAG", width);
        intent.putExtra("PHOTO_SELECT_H_TAG", height);

        context.startActivity(intent);
        // Passing 0 for both animations suppresses the default activity transition.
        context.overridePendingTransition(0, 0);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ItemViewHolderHeader extends  RecyclerView.ViewHolder{
        TextView label_text;

        public ItemViewHolderHeader(View itemView) {
            super(itemView);
            label_text = (TextView) itemView.findViewById(R.id.label_text);
        }
    }

    /**
     * Holder for user rows; image_me shows the current user's avatar from UserManager.
     */
    static class ItemViewHolderUser extends  RecyclerView.ViewHolder{
        FontableTextView feedback_date_textview_User;
        FontableTextView feedback_content_textview_User;
        SimpleDraweeView feedback_imageView1;
        SimpleDraweeView feedback_imageView2;
        SimpleDraweeView feedback_imageView3;
        SimpleDraweeView image_me;

        public ItemViewHolderUser(View itemView) {
            super(itemView);
            feedback_date_textview_User = (FontableTextView) itemView.findViewById(R.id.feedback_date_textview);
            feedback_content_textview_User = (FontableTextView) itemView.findViewById(R.id.feedback_content_textview);
            feedback_imageView1 = (SimpleDraweeView) itemView.findViewById(R.id.feedback_imageView1);
            feedback_imageView2 = (SimpleDraweeView) itemView.findViewById(R.id.feedback_imageView2);
            feedback_imageView3 = (SimpleDraweeView) itemView.findViewById(R.id.feedback_imageView3);
            image_me = (SimpleDraweeView) itemView.findViewById(R.id.image_me);

        }
    }

    /**
     * Holder for customer-service rows, with text and date only.
     */
    static class ItemViewHolderCS extends  RecyclerView.ViewHolder{
        FontableTextView feedback_content_textview;
        FontableTextView feedback_date_textview;


        public ItemViewHolderCS(View itemView) {
            super(itemView);
            feedback_date_textview = (FontableTextView) itemView.findViewById(R.id.feedback_date_textview);
            feedback_content_textview = (FontableTextView) itemView.findViewById(R.id.feedback_content_textview);

        }
    }
}
