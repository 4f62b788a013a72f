package cards.davno;

import android.app.Application;

public class CardsApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        InAppBilling.init(this);
    }
}
