/*
 * Shows a list of device share requests, one row per request with the recipient's name, account
 * and a localized status. Rows are bound from the item each holder carries. The status text comes
 * from getShareRequestStatePresent, which maps the raw state string to a string resource. The two
 * invite-code methods change the stored items, by rewriting their state or removing them, and then
 * rebind every row through notifyDataSetChanged.
 */
package cn.aldevia.kaichi.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.kaichi.R;

import com.legendmohe.rappid.ui.BaseRecyclerViewAdapter;
import com.legendmohe.rappid.ui.BaseViewHolder;
import com.legendmohe.rappid.util.LogUtil;

import java.util.List;

public class DeviceShareRecyclerViewAdapter extends BaseRecyclerViewAdapter<XLinkApiService.ShareRequest,DeviceShareRecyclerViewAdapter.ViewHolder> {

    private static final String TAG = "NewDeviceSearchAdapter";
    private Context mContext;

    public DeviceShareRecyclerViewAdapter(OnItemClickedListener itemClickedListener,Context context) {
        super(itemClickedListener, new SetDataProvider<XLinkApiService.ShareRequest>());
        this.mContext = context;
    }

    public DeviceShareRecyclerViewAdapter(List<XLinkApiService.ShareRequest> data,
                                          OnItemClickedListener itemClickedListener,Context context) {
        super(itemClickedListener, new SetDataProvider<XLinkApiService.ShareRequest>());
        this.mContext = context;
        // Added after the super call, so the data provider already exists; the other constructor
        // starts empty.
        addItems(data);
    }

    /**
     * Marks each request whose invite_code matches as cancelled in place, so after the rebind its
     * status column shows the cancel string. inviteCode must be non-null because equals is called
     * on it.
     */
    public void cancelItemByInviteCode(String inviteCode){
        for(XLinkApiService.ShareRequest shareRequest:mDataProvider){
            if(inviteCode.equals(shareRequest.invite_code)){
                shareRequest.state = "cancel";
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes each request whose invite_code matches from the provider, then rebinds all rows;
     * inviteCode must be non-null.
     */
    public void removeItemByInviteCode(String inviteCode){
        for(XLinkApiService.ShareRequest shareRequest:mDataProvider){
            if(inviteCode.equals(shareRequest.invite_code)){
                mDataProvider.remove(shareRequest);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    protected int getItemViewHolderLayout(int viewType) {
        return R.layout.activity_device_share_user_item;
    }

    @Override
    protected ViewHolder onCreateBaseViewHolder(View v, int viewType) {
        return new ViewHolder(v);
    }

    @Override
    protected void onBindBaseViewHolder(ViewHolder holder, int position) {
        holder.mUsernameTextview.setText(holder.getItem().to_name);
        holder.mEmailTextview.setText(holder.getItem().to_user);
        // The helper throws for any state outside the six it handles, so binding that row fails.
        holder.mStatusTextview.setText(getShareRequestStatePresent(mContext,holder.getItem().state));

        LogUtil.d("devtag",position + "====" + holder.getItem().state);
    }

    /**
     * Maps a state string to display text: null or empty gives an empty string, the six known
     * values give their resource string, and anything else throws IllegalStateException. For
     * example, "overtime" yields share_request_expired.
     */
    public static String getShareRequestStatePresent(Context context,String state){
        if(TextUtils.isEmpty(state)){
            return "";
        }else if(state.equals("pending")){
            return context.getString(R.string.share_request_pending);
        }else if(state.equals("accept")){
            return context.getString(R.string.share_request_accept);
        }else if(state.equals("deny")){
            return context.getString(R.string.share_request_deny);
        }else if(state.equals("cancel")){
            return context.getString(R.string.share_request_cancel);
        }else if(state.equals("overtime")){
            return context.getString(R.string.share_request_expired);
        }else if(state.equals("unsubscribed")){
            return context.getString(R.string.share_request_unsubscribed);
        }else{
            throw new IllegalStateException("unknown share request state");
        }
    }

    public static class ViewHolder extends BaseViewHolder<XLinkApiService.ShareRequest> {

        @BindView(R.id.username_textview)
        TextView mUsernameTextview;
        @BindView(R.id.email_textview)
        TextView mEmailTextview;
        @BindView(R.id.status_textview)
        TextView mStatusTextview;

        public ViewHolder(View itemView) {
            super(itemView);
            // Runs the generated binder, which fills the three TextViews before
            // onBindBaseViewHolder uses them.
            ButterKnife.bind(this, itemView);
        }
    }
}
