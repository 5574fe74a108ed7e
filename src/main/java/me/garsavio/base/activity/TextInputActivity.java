/*
 * Lets the user edit up to 130 characters, prefilled from the intent extra, and returns the text
 * as an OK result under the same extra key when the action bar button is pressed. A text watcher
 * keeps the hint line showing how many characters remain.
 */
package me.garsavio.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.matdoctor.R;

public class TextInputActivity extends CYSupportActivity {

    /**
     * HTML template whose %s slot receives the remaining character count, shown in red.
     */
    private static final String HINT_FORMAT = "还可以输入<font color='red'>%s</font>字";
    @ViewBinding(idStr = "input_hinter")
    private TextView inputHint;
    @ViewBinding(idStr = "edit_text")
    private EditText inputText;

    // in intent
    @IntentArgs(key = "hp12")
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_text_input);
        ViewBinder.bindView(this, this);

        // The length filter rejects input beyond 130 characters, so the remaining count never goes
        // below zero from typing.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(130);
        inputText.setFilters(FilterArray);

        if (content != null) {
            inputText.setText(content);
        }

        this.setTitle(R.string.invite_weibo_share);

        this.getCYSupportActionBar().setNaviBtn(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = inputText.getText().toString();
                // Empty text does nothing, so the activity stays open and no result is set.
                if (!TextUtils.isEmpty(text)) {
                    Intent intent = new Intent();
                    intent.putExtra("hp12", text);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                HintShow();
            }
        });

        // Called once up front so the count is shown before any edit, e.g. a 30-character prefill
        // shows 100.
        HintShow();

    }

    private void HintShow() {
        // The count is derived from the live field length, so it matches the same 130 limit the
        // filter enforces.
        inputHint.setText(Html.fromHtml(String.format(HINT_FORMAT, "" + (130 - inputText.length()))));
    }

}
