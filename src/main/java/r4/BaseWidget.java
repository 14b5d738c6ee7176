/*
 * Lets each widget subclass supply a layout and fill it, while the base class finds every placed
 * instance of that subclass and pushes one shared RemoteViews to all of them.
 */
package r4;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

/**
 * A home screen widget that draws its layout through updateViews.
 */
public abstract class BaseWidget extends AppWidgetProvider {

    protected abstract int getLayoutId();

    protected abstract void updateViews(Context context, RemoteViews rv);

    /**
     * Pushes fresh views to every placed widget of this class.
     */
    public void update(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // getClass() resolves to the concrete subclass, so only that widget's instances are
        // updated.
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, getClass()));
        if (ids == null || ids.length == 0) {
            return;
        }
        RemoteViews rv = new RemoteViews(context.getPackageName(), getLayoutId());
        updateViews(context, rv);
        manager.updateAppWidget(ids, rv);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The ids passed in are not used; update() looks them up itself and so covers every
        // instance.
        update(context);
    }
}
