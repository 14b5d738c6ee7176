package net.fenvaro.android.xmlparser.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import config.AppConfigProvider;
import volumebooster.sound.speaker.R;

/**
 * A feedback form: send opens an email to the app's feedback address.
 */
public class FeedbackActivity extends AppCompatActivity {

    private static final String EXTRA_NIGHT_MODE = "nightMode";

    public static void start(Context context, int nightMode) {
        context.startActivity(new Intent(context, FeedbackActivity.class).putExtra(EXTRA_NIGHT_MODE, nightMode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getDelegate().setLocalNightMode(getIntent().getIntExtra(EXTRA_NIGHT_MODE, getDelegate().getLocalNightMode()));
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText text = new EditText(this);
        text.setId(R.id.et_feedback);
        text.setHint(R.string.feedback_hint);
        text.setMinLines(5);
        Button send = new Button(this);
        send.setId(R.id.btn_send);
        send.setText(R.string.feedback_send);
        send.setOnClickListener(v -> send(text.getText().toString().trim()));
        layout.addView(text);
        layout.addView(send);
        setContentView(layout);
    }

    private void send(String feedback) {
        if (TextUtils.isEmpty(feedback)) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        AppConfigProvider config = (AppConfigProvider) getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + config.getAppIdAndEmail().second))
                .putExtra(Intent.EXTRA_SUBJECT, config.getAppName())
                .putExtra(Intent.EXTRA_TEXT, feedback);
        startActivity(intent);
        finish();
    }
}
