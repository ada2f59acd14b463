package de.bririlix.di;

import de.bririlix.service.RecoEventService;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

/**
 * The activities, services and fragments that inject themselves.
 */
@Module
public abstract class BindingModule {

    @ContributesAndroidInjector
    abstract RecoEventService recoEventService();
}
