/*
 * Shows a list of feedback entries, one row per FeedbackData, with its content, a reformatted
 * creation time and a reply-status badge. onCreateViewHolder inflates each row and
 * onBindViewHolder fills it, running dateFormat on create_time and choosing the badge text and
 * colour from status. Row taps go to an optional FeedBackItemOnclick set through
 * setFeedBackItemOnclick. The adapter reads the list it was given, so callers change that list and
 * then notify.
 */
package cn.aldevia.kaichi.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.mvp.presenter.Feedback2ViewPresenter;

import com.legendmohe.fontabletextview.FontableTextView;

import java.util.ArrayList;

public class FeedBackListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * The caller's list itself; the item count and every bind read it directly.
     */
    ArrayList<Feedback2ViewPresenter.FeedbackData> data;
    /**
     * May be null, and taps are then ignored.
     */
    FeedBackItemOnclick feedBackItemOnclick;

    public  FeedBackListRecyclerViewAdapter(Context context, ArrayList<Feedback2ViewPresenter.FeedbackData> data){
        this.context = context;
        this.data = data;
    }

    public FeedBackItemOnclick getFeedBackItemOnclick() {
        return feedBackItemOnclick;
    }

    public void setFeedBackItemOnclick(FeedBackItemOnclick feedBackItemOnclick) {
        this.feedBackItemOnclick = feedBackItemOnclick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if(viewHolder == null){
            // attachToRoot is false because RecyclerView attaches the row itself.
            View temp = LayoutInflater.from(context).inflate(R.layout.fragment_feedbafck_list_item,parent,false);
            viewHolder = new ItemViewHolder(temp);
        }
        return viewHolder;
    }

    static class ItemViewHolder extends  RecyclerView.ViewHolder{
        FontableTextView feedback_context_textview;
        FontableTextView feedback_state_textview;
        FontableTextView feedback_date_textview;
        RelativeLayout feedback_item;
        public ItemViewHolder(View itemView) {
            super(itemView);
            feedback_context_textview = (FontableTextView) itemView.findViewById(R.id.feedback_context_textview);
            feedback_state_textview = (FontableTextView) itemView.findViewById(R.id.feedback_state_textview);
            feedback_date_textview = (FontableTextView) itemView.findViewById(R.id.feedback_date_textview);
            feedback_item = (RelativeLayout) itemView.findViewById(R.id.feedback_item);
        }
    }

    /**
     * Only strings that contain both '-' and 'T' are rewritten: the last eight characters are
     * dropped, each '-' becomes '/' and each 'T' becomes two spaces. Anything else comes back
     * unchanged. For example, an input shaped yyyy-MM-ddTHH:mm:ss.SSSZ (24 characters) keeps its
     * first 16 and becomes yyyy/MM/dd  HH:mm. A null argument throws at contains.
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
        ((ItemViewHolder) holder).feedback_context_textview.setText(data.get(position).content);
        ((ItemViewHolder) holder).feedback_date_textview.setText(dateFormat(data.get(position).create_time));
        int status = data.get(position).status;
        // Status 0 shows the waiting-for-reply text on the grey background. Any other value,
        // negatives included, shows replied on yellow. Both branches set text and colour, so a
        // recycled row never keeps the previous badge.
        if(status == 0){
            //待回复
            ((ItemViewHolder) holder).feedback_state_textview.setText(context.getString(R.string.wait_reply));
            ((ItemViewHolder) holder).feedback_state_textview.setBackgroundColor(context.getResources().getColor(R.color.karcher_grey_text));
        }else{
            //已回复
            ((ItemViewHolder) holder).feedback_state_textview.setText(context.getString(R.string.replied));
            ((ItemViewHolder) holder).feedback_state_textview.setBackgroundColor(context.getResources().getColor(R.color.karcher_yellow));

        }
        ((ItemViewHolder) holder).feedback_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at tap time, so a listener set after binding still
                // gets taps. The position passed is the one captured when the row was bound.
                if(feedBackItemOnclick != null){
                    feedBackItemOnclick.itemOnclick(v,position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Callback for row taps; it receives the tapped row view and its bound position.
     */
    public interface FeedBackItemOnclick{
        public  void itemOnclick(View v, int position);
    }
}
