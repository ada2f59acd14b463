/*
 * Lists each Android class that injects itself. Dagger generates a subcomponent for each method
 * and binds it into the map that AndroidInjection and AndroidSupportInjection look up. A class
 * missing here fails at its inject call because no injector factory is bound for it. Adding a
 * class means adding one more abstract method annotated like the others.
 */
package de.bririlix.di;

import de.bririlix.activities.GalleryActivity;
import de.bririlix.activities.SplashActivity;
import de.bririlix.activities.VideoPlayerActivity;
import de.bririlix.activities.phone.HomeActivity;
import de.bririlix.activities.tablet.HomeActivityTablet;
import de.bririlix.fragments.dialog.ForgotPasswordDialogFragment;
import de.bririlix.fragments.dialog.MyAccountChangeDataDialogFragment;
import de.bririlix.fragments.dialogs.LoginDialogFragment;
import de.bririlix.fragments.dialogs.PlayerDetailsDialogFragment;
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

    @ContributesAndroidInjector
    abstract VideoPlayerActivity videoPlayerActivity();

    @ContributesAndroidInjector
    abstract GalleryActivity galleryActivity();

    @ContributesAndroidInjector
    abstract HomeActivity homeActivity();

    @ContributesAndroidInjector
    abstract SplashActivity splashActivity();

    @ContributesAndroidInjector
    abstract HomeActivityTablet homeActivityTablet();

    /**
     * Dialog fragments get their injector through AndroidSupportInjectionModule, which the
     * component includes.
     */
    @ContributesAndroidInjector
    abstract PlayerDetailsDialogFragment playerDetailsDialogFragment();

    @ContributesAndroidInjector
    abstract ForgotPasswordDialogFragment forgotPasswordDialogFragment();

    @ContributesAndroidInjector
    abstract MyAccountChangeDataDialogFragment myAccountChangeDataDialogFragment();

    @ContributesAndroidInjector
    abstract LoginDialogFragment loginDialogFragment();
}
