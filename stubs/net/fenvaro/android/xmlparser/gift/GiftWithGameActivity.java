// Stand-in for the maker's gift and game screen, which is not rebuilt: a plain screen.
package net.fenvaro.android.xmlparser.gift;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import volumebooster.sound.speaker.R;

public class GiftWithGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.gift_title);
        setContentView(text);
    }
}
