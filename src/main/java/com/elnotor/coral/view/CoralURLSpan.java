/*
 * Keeps the URL of a URLSpan and, on click, opens it with an ACTION_VIEW intent started from the
 * shared CoralActivity instance, after passing the URL through the API client's checkUrl.
 */
package com.elnotor.coral.view;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.elnotor.coral.activity.CoralActivity;
import com.elnotor.coral.volley.CoralAPIClient;

public class CoralURLSpan extends ClickableSpan {

    private String mUrl;

    public CoralURLSpan(URLSpan urlSpan) {
        mUrl = urlSpan.getURL();
    }

    @Override
    public void onClick(View textView) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(CoralAPIClient.getInstance()
                .checkUrl(mUrl)));
        CoralActivity.getInstance().startActivity(browserIntent);
    }
}
