package cn.aldevia.kaichi.ui.module.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.aldevia.kaichi.R;

import com.legendmohe.intentinjector.InjectIntent;
import com.legendmohe.intentinjector.IntentInjector;
import com.legendmohe.rappid.ui.BaseActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Shows one guide as swipeable pages; which guide is chosen by an int extra.
 */
public class GuideDetailActivity extends BaseActivity {
    public static final int TYPE_INTRODUCTION = 0;
    public static final int TYPE_AIR_QUALITY = 1;
    public static final int TYPE_FILTER = 2;
    /**
     * Maps each guide type to its ordered page layouts: 3 pages for introduction and air quality,
     * 5 for filter.
     */
    public static SparseArray<List<Integer>> sGuideLayoutResMap = new SparseArray<>();

    static {
        sGuideLayoutResMap.put(TYPE_INTRODUCTION, Arrays.asList(R.layout.fragment_guide_introduction_1
                , R.layout.fragment_guide_introduction_2
                , R.layout.fragment_guide_introduction_3));

        sGuideLayoutResMap.put(TYPE_AIR_QUALITY, Arrays.asList(R.layout.fragment_guide_air_quality_1
                , R.layout.fragment_guide_air_quality_2
                , R.layout.fragment_guide_air_quality_3));

        sGuideLayoutResMap.put(TYPE_FILTER, Arrays.asList(R.layout.fragment_guide_filter_1
                , R.layout.fragment_guide_filter_2
                , R.layout.fragment_guide_filter_3
                , R.layout.fragment_guide_filter_4
                , R.layout.fragment_guide_filter_5));
    }


    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.container)
    ViewPager mContainer;
    @InjectIntent("EXTRA_DATA")
    private int mType;

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_detail);
        ButterKnife.bind(this);
        // Must run before the adapter is built, since mType comes from the intent extra
        // "EXTRA_DATA"; a missing or unmapped type makes the page list null and getCount throws.
        IntentInjector.inject(this);

        // Create the adapter that will return a fragment for each page
        // of the selected guide.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), mType);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        // mViewPager is the same view ButterKnife already bound to mContainer, looked up a second
        // time.
        mViewPager.setAdapter(mSectionsPagerAdapter);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        List<Integer> mResList;

        public SectionsPagerAdapter(FragmentManager fm, int type) {
            super(fm);
            // Shares the static list, so it must not be modified here.
            mResList = (List<Integer>) sGuideLayoutResMap.get(type);
        }

        @Override
        public Fragment getItem(int position) {
            // Position is an index into the page list; for the filter guide it runs 0 to 4.
            return PlaceholderFragment.newInstance(mResList.get(position));
        }

        @Override
        public int getCount() {
            return mResList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No page titles are shown.
            return null;
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument holding the layout resource to inflate.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given layout
         * resource.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            // Despite the key name, the stored value is a layout resource id, not a page number.
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            int resId = getArguments().getInt(ARG_SECTION_NUMBER);
            // Attach is false because the ViewPager adds the view itself.
            View rootView = inflater.inflate(resId, container, false);
            return rootView;
        }
    }


}
