package de.belmevan.milebox.milebox2.activites;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;

import de.belmevan.milebox.R;

public class StatusActivity extends BaseActivity {


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.status_close:

                    finishActivity();
                    break;

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        init();
    }

    private void init() {

        Uri uri = getIntent().getData();
        if (uri != null) {
            // Both known links load their description as a URL in the WebView; any other URI shows
            // no content, but the close button still works.
            if (uri.toString().equalsIgnoreCase("status_activity://a")) {
                String title = getString(R.string.about_terms_and_condition);
                String description = getString(R.string.about_terms_and_condition_desc);
                makeView(title, description, false, true);
            } else if (uri.toString().equalsIgnoreCase("status_activity://b")) {
                String title = getString(R.string.about_privacy_policy);
                String description = getString(R.string.about_privacy_policy_desc);
                makeView(title, description, false, true);
            }
        } else {

            // Missing boolean extras read as false, so the description stays plain text.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String title = bundle.getString("title");
                String description = bundle.getString("description");
                boolean isHtml = bundle.getBoolean("ishtml");
                boolean isURL = bundle.getBoolean("isURL");
                makeView(title, description, isHtml, isURL);
            }

        }

        setListeners();

    }

    private void setListeners() {

        findViewById(R.id.status_close).setOnClickListener(mOnClickListener);

    }

    private void makeView(String pTitle, String pDesc, boolean isHTML, boolean isURL) {

        // The title and description are parsed as HTML into the text views; a null value leaves
        // that view untouched.
        if (pTitle != null) {
            findTextView(R.id.status_title).setText(Html.fromHtml(pTitle));
            setFont(R.id.status_title, "Montserrat-SemiBold");
        }
        if (pDesc != null) {
            findTextView(R.id.status_desc).setText(Html.fromHtml(pDesc));
            setFont(R.id.status_desc, "Montserrat-Light");
        }

        if (isHTML) {

            WebView webView = (WebView) findViewById(R.id.status_desc_web);

            // With a null base URL, the markup is rendered as text/html in UTF-8 without a page
            // address.
            webView.loadDataWithBaseURL(null, pDesc, "text/html", "UTF-8", null);

            webView.setVisibility(View.VISIBLE);
            findTextView(R.id.status_desc).setVisibility(View.GONE);
        }

        // If both flags are set, this URL load runs last and replaces the HTML content.
        if (isURL) {
            WebView webView = (WebView) findViewById(R.id.status_desc_web);
            webView.loadUrl(pDesc);

            webView.setVisibility(View.VISIBLE);
            findTextView(R.id.status_desc).setVisibility(View.GONE);

        }
    }
}
