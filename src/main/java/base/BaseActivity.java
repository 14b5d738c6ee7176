package base;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import net.fenvaro.android.xmlparser.utils.PromotionUtils;

/**
 * A screen with a foreground service: sets the layout, starts the service, then lets the
 * subclass set up its views. Clicks of the views given to setClickListeners go to onViewClick.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected abstract int getLayoutResId();

    protected abstract Class<? extends Service> getServiceClass();

    protected abstract void onServiceStarted();

    protected abstract void initComponents();

    protected abstract void loadAds();

    protected abstract void setGiftVisibility(int visibility);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // relaunched by the exit action: close without starting anything
        if (getIntent().getBooleanExtra("main_exit", false)) {
            finish();
            return;
        }
        setContentView(getLayoutResId());
        ContextCompat.startForegroundService(this, new Intent(this, getServiceClass()));
        onServiceStarted();
        initComponents();
    }

    protected void setClickListeners(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        onViewClick(view, view.getId());
    }

    public void onViewClick(View view, int viewId) {
    }

    protected void initBase() {
        setGiftVisibility(PromotionUtils.shouldShowPromotion(this) ? View.VISIBLE : View.GONE);
        loadAds();
    }
}
