package cn.aldevia.kaichi.ui.module.device.cap;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.mvp.presenter.ShopViewPresenter;
import cn.aldevia.kaichi.mvp.view.ShopView;

import com.legendmohe.rappid.ui.BaseActivity;

/**
 * Web page of the online store chosen for buying a CAP filter ("EXTRA_URL"; none when the store
 * is unknown, then the page stays empty). Links open inside the page.
 */
public class ShopActivity extends BaseActivity implements ShopView {
    private static final String TAG = "ShopActivity";

    private ShopViewPresenter mPresenter;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_content);
        mPresenter = new ShopViewPresenter(this);
        setupViews(null);
        mPresenter.start();
    }

    @Override
    public void setupViews(View rootView) {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mWebView = (WebView) findViewById(R.id.web_content_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("EXTRA_URL");
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        mPresenter.stop();
        super.onDestroy();
    }
}
