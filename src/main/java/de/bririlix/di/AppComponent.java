/*
 * The builder takes the Application as a bound instance, and Dagger builds everything else from
 * the modules. The provision methods let code that isn't injected reach the singletons, for
 * example ChannelListConsumer, ConnectionUtils and MixpanelTracker.getInstance.
 */
package de.bririlix.di;

import android.app.Application;

import de.bririlix.App;
import de.bririlix.billing.PurchaseManager;
import de.bririlix.core.tracking.MixpanelTracker;
import de.bririlix.data.DataManager;
import de.bririlix.util.PrefsManager;

import javax.inject.Singleton;

import dagger.BindsInstance;
import dagger.Component;
import dagger.android.support.AndroidSupportInjectionModule;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * The app's object graph.
 */
@Singleton
@Component(modules = {AndroidSupportInjectionModule.class, AppModule.class, BindingModule.class})
public interface AppComponent {

    void inject(App app);

    // Field-injects a DataManager that was created outside Dagger.
    void inject(DataManager dataManager);

    Application application();

    PrefsManager prefsManager();

    MixpanelTracker mixpanelTracker();

    PurchaseManager purchaseManager();

    Retrofit retrofit();

    OkHttpClient httpClient();

    @Component.Builder
    interface Builder {
        @BindsInstance
        Builder application(Application application);

        AppComponent build();
    }
}
