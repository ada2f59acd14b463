package de.bririlix.di;

import de.bririlix.App;

import javax.inject.Singleton;

import dagger.Component;
import dagger.android.support.AndroidSupportInjectionModule;

/**
 * The app's object graph.
 */
@Singleton
@Component(modules = AndroidSupportInjectionModule.class)
public interface AppComponent {

    void inject(App app);
}
