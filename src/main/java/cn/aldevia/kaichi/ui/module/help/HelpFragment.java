/*
 * Shows the help screen, whose three rows open an after-sale call menu, a feedback screen and a
 * policy screen. setupViews binds the views when onCreateView runs, and onDestroyView releases the
 * Unbinder it keeps, so the click handlers are attached only between those two points. Calling the
 * after-sale line goes through HelpViewPresenter, which also receives every permission result.
 * showCallNotPermitted is the HelpView callback that reports a refused call.
 */
package cn.aldevia.kaichi.ui.module.help;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.mvp.presenter.HelpViewPresenter;
import cn.aldevia.kaichi.mvp.view.HelpView;
import cn.aldevia.kaichi.ui.custom.BottomSheetFragment;
import cn.aldevia.kaichi.ui.custom.BottomSheetView;

import com.legendmohe.rappid.mvp.MvpBaseFragment;

public class HelpFragment extends MvpBaseFragment<HelpViewPresenter> implements HelpView {
    private static final String TAG = "HelpFragment";

    private Unbinder unbinder;

    public static HelpFragment newInstance() {
        HelpFragment fragment = new HelpFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_help, container, false);
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Relies on setupViews having stored the unbinder; detaching the row listeners stops the
        // destroyed view from calling into this fragment.
        unbinder.unbind();
    }

    @Override
    protected HelpViewPresenter createPresenterInstance() {
        return new HelpViewPresenter(this);
    }

    @Override
    public void setupViews(View rootView) {
        unbinder = ButterKnife.bind(this, rootView);

    }

    @OnClick(R.id.help_after_sale_item)
    public void onAfterSaleButtonClicked() {
        BottomSheetFragment.newMenuInstance(R.menu.help_after_sale_service_menu)
                .setOnBottomSheetItemClickListener(new BottomSheetView.OnBottomSheetItemClickListener() {
                    @Override
                    public int colorIntForItem(int id) {
                        // Every menu item gets the same default text color, whatever its id.
                        return ContextCompat.getColor(getContext(), R.color.karcher_text_default);
                    }

                    @Override
                    public String titleForItem(int id) {
                        // Only the make-call item gets a title, with the hotline number formatted
                        // into the string resource; any other id yields null.
                        String result = null;
                        switch (id) {
                            case R.id.help_after_sale_make_call:
                                result = getString(R.string.help_after_sale_make_call, "400-555-0199");
                                break;
                        }
                        return result;
                    }

                    @Override
                    public void onBottomSheetItemClicked(int id) {
                        switch (id) {
                            case R.id.help_after_sale_make_call:
                                // Placing the call is left to the presenter; clicks on other ids
                                // are ignored.
                                mPresenter.makeCallToAfterSale();
                                break;
                        }
                    }
                })
                .show(getFragmentManager());
    }

    @OnClick(R.id.help_feed_back_item)
    public void onFeedbackButtonClicked() {
        Intent intent = new Intent(getContext(), FeedbackActivity.class);
        // Launched through the host activity with an explicit intent to FeedbackActivity.
        getActivity().startActivity(intent);
    }

    @OnClick(R.id.help_policy_item)
    public void onPolicyButtonClicked() {
        // Uses the base fragment's helper that takes an activity class instead of an Intent.
        startActivity(PrivatePolicyActivity.class);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards every permission result unchanged to the presenter.
        mPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void showCallNotPermitted() {
        // Shows the refusal in the host base activity's prompt dialog, with the hotline number
        // inserted into the message resource.
        getBaseActivity().showPromptDialog(getString(R.string.help_call_not_granted, "400-555-0199"));
    }
}
