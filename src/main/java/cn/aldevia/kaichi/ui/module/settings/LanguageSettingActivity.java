/*
 * Shows the app's language choices as a single-choice list and stores the chosen display name
 * under the preference key PREF_KEY_DEFAULT_LANGUAGE. On start, the row whose name matches the
 * stored value, ignoring case, is checked. Tapping a different row saves it, applies it through
 * AppUtils and restarts MainActivity in a fresh task; tapping the current row only closes the
 * screen. After layout, a posted task sets a bundled font on each list row.
 */
package cn.aldevia.kaichi.ui.module.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.mvp.presenter.LanguageSettingViewPresenter;
import cn.aldevia.kaichi.mvp.view.LanguageSettingView;
import cn.aldevia.kaichi.ui.module.MainActivity;
import cn.aldevia.kaichi.util.AppUtils;

import com.legendmohe.fontabletextview.FontableHelper;
import com.legendmohe.rappid.mvp.MvpBaseAppCompatActivity;
import com.legendmohe.rappid.util.PrefUtil;

/**
 * 设置 - 语言
 *
 */
public class LanguageSettingActivity extends MvpBaseAppCompatActivity<LanguageSettingViewPresenter>
        implements LanguageSettingView {

    private static final String TAG = "LanguageSettingActivity";
    /**
     * Order matters: the list position indexes this array directly, and the stored preference is
     * the name itself, not an index or locale code.
     */
    private static final String[] gItemNames = {
            "自动选择",
            "English",
            "简体中文",
            "繁体中文",
            "Deutsch"
    };

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.settings_lang_items_listview)
    ListView mItemsListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_setting);
        ButterKnife.bind(this);
        // rootView is not read by setupViews, so null is enough here.
        setupViews(null);

        // getSupportActionBar() below returns the action bar built from mToolbar once it is
        // installed here.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    protected LanguageSettingViewPresenter createPresenterInstance() {
        return new LanguageSettingViewPresenter(this);
    }

    @Override
    public void setupViews(View rootView) {
        ButterKnife.bind(this);
        mItemsListView.setAdapter(
                new ArrayAdapter<String>(
                        this,
                        R.layout.list_item_single_choice,
                        android.R.id.text1,
                        gItemNames)
        );

        mItemsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is built from gItemNames, so the clicked position is a valid index
                // into the same array.
                String lang = gItemNames[position];

                // 设置一下
                if (!lang.equalsIgnoreCase(PrefUtil.getStringValue(
                        getContext(),
                        "PREF_KEY_DEFAULT_LANGUAGE",
                        ""))) {
                    PrefUtil.setStringValue(
                            getContext(),
                            "PREF_KEY_DEFAULT_LANGUAGE",
                            lang);

                    AppUtils.setLanguageFromLanguageName(getContext().getApplicationContext(), lang);
                    // relaunch
                    Intent nextIntent = new Intent(getContext(), MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK empties the existing task, so every screen
                    // is rebuilt under the new language rather than left on the back stack.
                    nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(nextIntent);
                }

                // Runs in both branches, so this screen always closes after a tap, whether or not
                // the language changed.
                finish();
            }
        });

        String lang = PrefUtil.getStringValue(getContext(), "PREF_KEY_DEFAULT_LANGUAGE", "");

        // Every name is compared, and at most one row gets checked. With an empty or unknown
        // stored value, no row is checked.
        for (int i = 0; i < gItemNames.length; ++i) {
            if (gItemNames[i].equalsIgnoreCase(lang))
                mItemsListView.setItemChecked(i, true);
        }

        // apply the font once the list rows have been laid out
        mItemsListView.post(new Runnable() {
            @Override
            public void run() {
                // Only the row views that currently exist as children get the font. Each one is
                // cast straight to TextView.
                for (int i = 0; i < mItemsListView.getChildCount(); ++i) {
                    TextView textView = (TextView) mItemsListView.getChildAt(i);
                    textView.setTypeface(FontableHelper.getFont(
                            getContext(),
                            "ClanPro-NarrBold.otf"));
                }
            }
        });
    }

    @Override
    public Context getContext() {
        return this;
    }
}
