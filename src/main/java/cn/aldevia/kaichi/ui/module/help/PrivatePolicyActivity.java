package cn.aldevia.kaichi.ui.module.help;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import cn.aldevia.kaichi.R;

import com.legendmohe.rappid.ui.BaseActivity;

/**
 * Shows the privacy policy (HTML text of the private_policy_content string).
 */
public class PrivatePolicyActivity extends BaseActivity {
    private static final String TAG = "PrivatePolicyActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_content);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.private_policy_title);
        WebView webView = (WebView) findViewById(R.id.web_content_webview);
        webView.loadDataWithBaseURL(null, getString(R.string.private_policy_content), "text/html", "utf-8", null);
    }
}
