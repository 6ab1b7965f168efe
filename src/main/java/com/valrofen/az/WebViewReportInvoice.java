package com.valrofen.az;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The invoice report: the company server's PrintInvoice page for the invoice in the extras
 * Trno, Trty and Loc, shown in a WebView.
 */
public class WebViewReportInvoice extends Activity {
    MainFunction mainFunction = new MainFunction();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_report_invoice);
        Bundle bundle = getIntent().getExtras();
        WebView webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ApiUrl.PrintInvoice(mainFunction.GetCurrntApiUrl(this))
                + "trno=" + bundle.getString("Trno")
                + "&userId=" + mainFunction.GetCurrntUser(this)
                + "&trty=" + bundle.getString("Trty")
                + "&loc=" + bundle.getString("Loc")
                + "&company=" + mainFunction.GetCurrntCompany(this));
    }
}
