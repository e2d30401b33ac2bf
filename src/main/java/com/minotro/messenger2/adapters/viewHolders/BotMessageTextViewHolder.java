/*
 * Shows a bot message in a list row: the sender name goes into a text view, and the message text
 * is rendered as HTML in a web view. The constructor binds the annotated fields from the row view.
 * bindMessage fills them for each message and installs a fresh web view client each time, which
 * reports load errors as short toasts.
 */
package com.minotro.messenger2.adapters.viewHolders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.minotro.messenger2.R;
import com.minotro.messenger2.models.FireMessage;

public class BotMessageTextViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.messageText)
    TextView messageText;
    @BindView(R.id.desciption)
    TextView description;
    @BindView(R.id.webView)
    WebView webView;

    public BotMessageTextViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bindMessage(FireMessage message, final Context context) {
        getMessageText().setVisibility(View.VISIBLE);
        getMessageText().setText(message.getUserName());
        // The description view is made visible but is given no text here.
        description.setVisibility(View.VISIBLE);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(context.getResources().getColor(R.color.secondary_text));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // description here is the error text passed to the callback, which hides the field
                // of the same name.
                Toast.makeText(context, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links are always opened by another activity, never inside the web view
                Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(url));
                context.startActivity(intent);
                return true;
            }
        });
        String data = message.getText();

        // Base URL and history URL are both null; the text is read as HTML in UTF-8.
        webView.loadDataWithBaseURL(null,data,
                "text/html",
                "utf-8",
                null);
    }

    public TextView getMessageText() {
        return messageText;
    }
}
