package me.garsavio.knowledge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;

/**
 * The base activity for the knowledge detail sub-activities.
 * Inherits necessary functions, methods, and variables, adds common methods.
 */
public abstract class KnowledgeDetailBaseActivity extends CYSupportNetworkActivity {

    /**
     * The id of which detailed data will be queried and provided for UI
     */
    @IntentArgs(key = "z0")
    protected String mId;

    /**
     * The name of which detailed data will be queried and provided for UI
     */
    @IntentArgs(key = "z1")
    protected String mName;

    @ViewBinding(click = "retryLoading", idStr = "empty_view")
    protected View mEmptyView;
    @ViewBinding(idStr = "loading_progress")
    protected View mProgressView;
    @ViewBinding(idStr = "loading_tip")
    protected TextView mLoadingTip;

    /**
     * Set only after a successful load, so later calls to initView do not fetch again.
     */
    private boolean mDataLoaded = false;
    /**
     * Set by showLoading(true) and cleared by showLoading(false) or showError(true). While true,
     * loadData sends no new request.
     */
    private boolean mIsLoading = false;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        this.initView();
    }

    /**
     * Re-runs initView for the new intent. Once data has loaded, no new request is sent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        this.initView();
    }

    /**
     * Loads the views
     */
    private void initView() {
        this.setTitle(this.mName);

        // A null or empty id leaves nothing to query, so the activity closes without sending a
        // request.
        if(TextUtils.isEmpty(mId)) {
            this.finish();
        } else {
            if (!mDataLoaded) {
                this.loadData();
            }
        }
    }

    /**
     * Appends field for key only single value to parent container
     * @param parent Parent container
     * @param key    Key for the field
     * @param value  Value for the field
     */
    protected void appendKeyValueField(ViewGroup parent, String key, String value) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the layout root's own params. addView then gives the
        // view the parent's default params.
        View view = inflater.inflate(R.layout.view_knowledge_detail_key_value_field, null);
        parent.addView(view);

        TextView textView;
        // Sets key
        textView = (TextView) view.findViewById(R.id.knowledge_detail_textview_key);
        if (textView != null) {
            // With an empty key only the value is shown, because the key view is removed from
            // layout.
            if (TextUtils.isEmpty(key)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(key);
            }
        }

        // Sets value
        textView = (TextView) view.findViewById(R.id.knowledge_detail_textview_value);
        if (textView != null) {
            // The value is parsed as HTML, not shown as plain text.
            textView.setText(Html.fromHtml(value));
        }
    }

    /**
     * Appends key multiple values field to parent container
     * @param parent Parent container
     * @param key    Key for field
     * @param values String array for values
     */
    protected void appendKeyMultiValuesField(ViewGroup parent, String key, String[] values) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.view_knowledge_detail_multi_values_field, null);
        parent.addView(view);

        // Sets key
        TextView textView;
        textView = (TextView) view.findViewById(R.id.knowledge_detail_textview_key);
        if (textView != null) {
            textView.setText(key);
        }

        // Sets values
        ViewGroup valuesContainer = (ViewGroup) view.findViewById(R.id.knowledge_detail_multi_values_field);
        // A null or empty array hides only the values row. The key is still shown.
        if (values == null || values.length == 0) {
            valuesContainer.setVisibility(View.GONE);
        } else {
            for (String value : values) {
                TextView priceView = (TextView) inflater.inflate(R.layout.view_knowledge_detail_price,
                        null);
                valuesContainer.addView(priceView);

                // addView must come before this call, or getLayoutParams returns null. The cast
                // holds because valuesContainer is a LinearLayout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) priceView.getLayoutParams();
                // 6dp in pixels. For example, at density 2.0 this gives a 12px right margin
                // between values.
                int margin = (int) (
                        6 * this.getResources().getDisplayMetrics().density);
                layoutParams.setMargins(0, 0, margin, 0);
                priceView.setLayoutParams(layoutParams);

                priceView.setText(value);
            }
        }
    }

    /**
     * Subclasses give the request URL, the class the response is deserialized into, and the UI
     * fill-in. loadViews only ever receives a non-null instance from a successful response.
     */
    protected abstract String getURL();
    protected abstract Class<?> getDataClass();
    protected abstract void loadViews(Object result);

    /**
     * Loads detailed data and fill into UI
     */
    protected void loadData() {
        // Skips the call while a request is in flight, so repeated retries don't stack up
        // requests.
        if(!this.mIsLoading) {
            this.showLoading(true);
            // Loads and deserializes data
            new SimpleOperation(this.getURL(),
                    this.getDataClass(), new String[] {}, G7HttpMethod.GET, false, 300,
                    new WebOperation.WebOperationCallback() {
                        @Override public void operationExecutedSuccess(WebOperation operation,
                                                                       WebOperation.WebOperationRequestResult result) {
                            // A missing result or empty data is handled the same way as a network
                            // failure.
                            if (result == null || result.getData() == null) {
                                operationExecutedFailed(operation, null);
                            } else {
                                showLoading(false);
                                loadViews(result.getData());
                                mDataLoaded = true;
                            }
                        }

                        @Override public void operationExecutedFailed(WebOperation operation,
                                                                      Exception exception) {
                            showError(true);
                        }
                    }).sendOperation(this.getScheduler());
        }
    }

    /**
     * Bound by annotation as the click handler of empty_view, so tapping the empty or error view
     * reloads.
     */
    public void retryLoading(View v) {
        this.loadData();
    }

    /**
     * When loading is started, show loading view in main view, or else hide the empty view
     *
     * @param start whether loading is started
     */
    protected void showLoading(boolean start) {
        // The empty view also serves as the loading overlay: shown with the progress bar and a
        // blank tip.
        if(start) {
            mIsLoading = true;
            mEmptyView.setVisibility(View.VISIBLE);
            mProgressView.setVisibility(View.VISIBLE);
            mLoadingTip.setText("");
        } else {
            mIsLoading = false;
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses the empty view as an error state: the progress bar is hidden and a retry message is
     * shown.
     */
    protected void showError(boolean start) {
        if (start) {
            mIsLoading = false;
            mEmptyView.setVisibility(View.VISIBLE);
            mProgressView.setVisibility(View.GONE);
            mLoadingTip.setText(getString(R.string.listview_load_data_failed_and_retry));
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

}
