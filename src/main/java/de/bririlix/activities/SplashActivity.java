/*
 * Runs the start-up chain before handing over to the home screen. onCreate picks the phone or
 * tablet home screen and copies the launch details into its intent. Each onStart starts the chain.
 * First Play Services is checked, then app updates, then config and purchases, then premium
 * status, then the channel list, and on phones the EPG grid. Each step starts only from the
 * success callback of the one before. Any failure shows a dialog whose retry restarts the chain
 * from the Play Services check. The running Rx observers are kept in one composite, and onStop
 * disposes them, so an interrupted chain begins again on the next start.
 */
package de.bririlix.activities;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;

import dagger.android.AndroidInjection;
import de.bririlix.App;
import de.bririlix.BaseActivity;
import de.bririlix.R;
import de.bririlix.activities.phone.HomeActivity;
import de.bririlix.activities.tablet.HomeActivityTablet;
import de.bririlix.bus.BusProvider;
import de.bririlix.core.connection.ConnectionUtils;
import de.bririlix.core.data.consumer.ChannelListConsumer;
import de.bririlix.core.remote.request.ChannelListRequest;
import de.bririlix.core.tracking.EventLogger;
import de.bririlix.core.update.AppUpdate;
import de.bririlix.core.util.FlightModeUtils;
import de.bririlix.core.util.GooglePlayUtils;
import de.bririlix.core.util.SubscriptionUtils;
import de.bririlix.data.db.FavoriteData;
import de.bririlix.events.LoginStateEvent;
import de.bririlix.greendao.generated.BroadcastDao;
import de.bririlix.helper.DateUtils;
import de.bririlix.helper.ErrorMessages;
import de.bririlix.helper.FeatureChecks;
import de.bririlix.helper.NetworkStatus;
import de.bririlix.helper.ReminderScheduler;
import de.bririlix.lib.data.DOChannel;
import de.bririlix.lib.data.DOEPGChannel;
import de.bririlix.lib.enums.EFavoriteType;
import de.bririlix.mapper.FavoriteEnricher;
import de.bririlix.mapper.FavoriteLoader;
import de.bririlix.store.EventStore;
import de.bririlix.store.model.favorite.FavoriteBroadcast;
import de.bririlix.store.model.favorite.FavoriteEntity;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import lib.common.app.core.callback.Callback;
import lib.common.app.core.update.AppUpdateDialog;
import lib.common.app.core.update.AppUpdateInfo;
import retrofit2.Response;
import timber.log.Timber;

/**
 * first Activity when app is started. It loads config, checks Google Play Services availability,
 * loads channels and sets up the login.
 */
public class SplashActivity extends BaseActivity {

    /**
     * Passed as the filter to the channel list request in loadChannelList.
     */
    @Inject
    ChannelListRequest channelFilter;

    /**
     * using this for disposing IO tasks in onStop
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Built in onCreate and started only by openHome at the end of the chain.
     */
    private Intent homeIntent;
    /**
     * Set in onCreate. It chooses the home screen class and skips the EPG preload on tablets.
     */
    private boolean isTablet;

    /**
     * Check for Google Play availability
     **/
    private void checkPlayServices() {
        // Only SERVICE_VERSION_UPDATE_REQUIRED stops the chain, with a dialog whose cancel
        // finishes the activity. Every other result code, failures included, moves on to the
        // update check.
        final int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, 1938, dialog -> finish())
                    .show();
        } else {
            if (resultCode == ConnectionResult.SUCCESS) {
                // The security provider is updated only when Play Services is available. This runs
                // async, and the chain goes on without waiting for its result.
                ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
                    @Override
                    public void onProviderInstalled() {
                        // no missing security update, therefore now everything is fine
                    }

                    @Override
                    public void onProviderInstallFailed(final int errorCode, final Intent recoveryIntent) {
                        // A failed provider install is only logged and does not stop start-up.
                        Timber.e("Failed to install security updates, response code %d", errorCode);
                    }
                });
            }
            checkAppUpdate();
        }
    }

    private void proceedAfterSetup() {
        // Without a session the channel consumer and the login event are skipped, and the home
        // screen opens anyway.
        if (ConnectionUtils.getSession() != null) {
            new ChannelListConsumer().accept(null);

            final LoginStateEvent event = new LoginStateEvent();
            BusProvider.getInstance().post(event);
        }

        openHome();
    }

    private void loadEpgChannels() {
        // Tablets skip the EPG preload and go on at once.
        if (isTablet) {
            proceedAfterSetup();
        } else {

            // The grid for the selected channels is loaded only to have it ready. The returned
            // list is ignored, and only success lets the chain go on.
            Single<List<DOEPGChannel>> epgSingle = dataManager
                    .getEPGChannelGridsRx(dataManager.getSelectedChannelIds(), null, true)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

            DisposableSingleObserver<List<DOEPGChannel>> observer = new DisposableSingleObserver<List<DOEPGChannel>>() {

                @Override
                public void onSuccess(final List<DOEPGChannel> channels) {
                    proceedAfterSetup();
                }

                @Override
                public void onError(final Throwable throwable) {
                    showErrorDialog(ErrorMessages.getMessageRes(SplashActivity.this.getClass(), throwable, SplashActivity.this));
                }
            };
            epgSingle.subscribeWith(observer);
            // Registered so that onStop disposes it if the load is still running.
            disposables.add(observer);
        }
    }

    /**
     * Loading of any values that are fetched from the config variables
     */
    private void loadConfig() {
        // Turns purchaseManager.init's callback into a Single. A result emits success, and an
        // exception thrown while calling init emits an error.
        Single<AppUpdate.Result> updateResultSingle = Single.create(new SingleOnSubscribe<AppUpdate.Result>() {
            @Override
            public void subscribe(final SingleEmitter<AppUpdate.Result> emitter) {
                try {
                    purchaseManager.init(SplashActivity.this, new Callback<AppUpdate.Result>() {
                        @Override
                        public void onResult(final AppUpdate.Result result) {
                            emitter.onSuccess(result);
                        }
                    }, true, FeatureChecks.getConfigOption());

                } catch (final Exception e) {
                    emitter.onError(e);
                }
            }
        })
                .timeout(8L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        DisposableSingleObserver<AppUpdate.Result> updateResultObserver = new DisposableSingleObserver<AppUpdate.Result>() {

            @Override
            public void onSuccess(final AppUpdate.Result mResult) {
                updatePremiumStatus();
            }

            @Override
            public void onError(final Throwable throwable) {
                showErrorDialog(ErrorMessages.getMessageRes(SplashActivity.this.getClass(), throwable, SplashActivity.this));
            }
        };
        updateResultSingle.subscribeWith(updateResultObserver);
        disposables.add(updateResultObserver);

        // The import of old favorites starts alongside the purchase init and is not waited for.
        // The chain goes on whatever its outcome.
        if (appConfig.shouldImportOldFavorites()) {
            App app = (App) getApplication();
            importOldFavorites(getApplicationContext(), app.getBroadcastDao());
        }
    }

    private void updatePremiumStatus() {
        boolean hasPremium = false;
        // One purchased SKU is enough. For example, with SKUs a and b where only b is purchased,
        // the loop checks a, then b, sets true and stops.
        for (final String sku : SubscriptionUtils.getSkus(this)) {
            if (purchaseManager.hasPurchased(sku)) {
                hasPremium = true;
                break;
            }
        }
        // The premium flag is written only when it changed. When it is unchanged, the earlier
        // status is logged instead.
        if (dataManager.isPremium() != hasPremium) {
            dataManager.setPremium(hasPremium);
        } else {
            boolean wasPremium = dataManager.isPremiumOld();
            EventLogger.logPremiumStatus(this, wasPremium);
        }

        // The channel list loads after the premium state is settled, whichever branch ran.
        loadChannelList();
    }

    /**
     * Loading of the channel list. We will need some data from the channels as well as the channel
     * list itself.
     */
    private void loadChannelList() {
        Single<Response<List<DOChannel>>> channelListObservable = dataManager.getChannelListObservable(channelFilter);

        DisposableSingleObserver<Response<List<DOChannel>>> observer = new DisposableSingleObserver<Response<List<DOChannel>>>() {

            @Override
            public void onSuccess(final Response<List<DOChannel>> result) {
                // A response that isn't 2xx goes to showResponseError with the response. A thrown
                // error passes null, which always gives the unknown-error message.
                if (result.isSuccessful()) {
                    loadEpgChannels();
                } else {
                    showResponseError(result);
                }
            }

            @Override
            public void onError(final Throwable e) {
                showResponseError(null);
                Timber.e(e, "Error while retrieving channel list");
            }
        };
        channelListObservable.subscribeWith(observer);

        disposables.add(observer);
    }

    private void checkAppUpdate() {
        Single<AppUpdateInfo> checkUpdateSingle = Single
                .fromCallable(new Callable<AppUpdateInfo>() {
                    @Override
                    public AppUpdateInfo call() throws Exception {
                        return appConfig.getUpdateInfo(SplashActivity.this);
                    }
                })
                .subscribeOn(Schedulers.io())
                // main thread
                .observeOn(AndroidSchedulers.mainThread());

        DisposableSingleObserver<AppUpdateInfo> updateInfoObserver = new DisposableSingleObserver<AppUpdateInfo>() {

            @Override
            public void onSuccess(final AppUpdateInfo updateInfo) {
                // The installed version code is what the update info is checked against.
                final int requiredBranchCode = GooglePlayUtils.getVersionCode(SplashActivity.this);
                // A null update info counts as no update required.
                if (updateInfo != null && updateInfo.isUpdateRequired(requiredBranchCode)) {
                    final AppUpdateDialog dialog =
                            new AppUpdateDialog(SplashActivity.this,
                                    new Callback<Boolean>() {
                                        @Override
                                        public void onResult(final Boolean pressedOk) {
                                            // Accepting the dialog continues with the config step,
                                            // and declining closes the splash screen.
                                            if (pressedOk) {
                                                loadConfig();
                                            } else {
                                                finish();
                                            }
                                        }
                                    });
                    dialog.show(updateInfo);
                } else {
                    loadConfig();
                }
            }

            @Override
            public void onError(final Throwable throwable) {
                showErrorDialog(ErrorMessages.getMessageRes(SplashActivity.this.getClass(), throwable, SplashActivity.this));
            }
        };
        checkUpdateSingle.subscribeWith(updateInfoObserver);
        disposables.add(updateInfoObserver);
    }

    private void openHome() {
        startActivity(homeIntent);
        // Finishing here keeps the splash screen out of the back stack, so Back from the home
        // screen does not return to it.
        finish();
    }

    /**
     * Animation of the BririLix + logo that will start exactly when the Activity/App has started.
     */
    private void animateLogo() {
        // Find the logo in the xml
        ImageView ic_background = findViewById(R.id.ic_background);
        ImageView ic_logo = findViewById(R.id.ic_logo);
        // When the background is hidden its fade animation still runs, but on an invisible view.
        if (FeatureChecks.isBackgroundHidden()) {
            ic_background.setVisibility(View.INVISIBLE);
        }
        // Simple interpolation for the fading in
        LinearInterpolator linearInterpolatorFade = new LinearInterpolator();
        // The background fade and the logo animation both last 1000 ms with a linear curve and
        // start at the same time.
        ObjectAnimator backgroundFadeObjectAnimator = ObjectAnimator.ofFloat(ic_background, View.ALPHA, 0f, 1f);
        backgroundFadeObjectAnimator.setDuration(1000L);
        backgroundFadeObjectAnimator.setInterpolator(linearInterpolatorFade);
        backgroundFadeObjectAnimator.start();

        // Simple interpolation for fading the logo in and slightly decreasing the size
        LinearInterpolator linearInterpolatorLogoFade = new LinearInterpolator();

        // The logo shrinks from 1.5x to 0.8x while it fades from transparent to opaque.
        ObjectAnimator logoFadeObjectAnimator = ObjectAnimator.ofPropertyValuesHolder
                (
                        ic_logo,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 1.5f, 0.8f),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.5f, 0.8f),
                        PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f)
                );

        logoFadeObjectAnimator.setDuration(1000L);
        logoFadeObjectAnimator.setInterpolator(linearInterpolatorLogoFade);
        logoFadeObjectAnimator.start();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Injection comes before super.onCreate, so channelFilter and the base class's injected
        // members are ready before onStart.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        Timber.i("TVS version %s (%s) %s", "7.8.1", 1, "bld231");

        isTablet = getResources().getBoolean(R.bool.isTablet);
        setRequestedOrientation(isTablet ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final Intent intent = getIntent();

        if (isTablet) {
            homeIntent = new Intent(this, HomeActivityTablet.class);
        } else {
            homeIntent = new Intent(this, HomeActivity.class);
        }
        // Only one case applies, checked in this order. A details extra copies all extras and adds
        // CLEAR_TOP. A cast-link extra forwards only that boolean. A data URI forwards the URI
        // with CLEAR_TOP.
        if (intent.hasExtra("de.bririlix.DETAILS")) {
            homeIntent.putExtras(intent);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (intent.hasExtra("castlinkactivity.EXTRA_KEY_CAST_LINK")) {
            homeIntent.putExtra("castlinkactivity.EXTRA_KEY_CAST_LINK", intent.getBooleanExtra("castlinkactivity.EXTRA_KEY_CAST_LINK", false));
        } else if (intent.getData() != null) {
            homeIntent.setData(intent.getData());
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning from the background plays the animation again and
        // restarts the chain from the beginning.
        animateLogo();
        checkPlayServices();
    }

    @Override
    protected void onStop() {
        // clear() disposes the pending observers, so no callback reaches a stopped activity.
        // Unlike dispose(), it leaves the composite usable for the next onStart.
        disposables.clear();
        super.onStop();
    }

    /**
     * show error dialog with info, button to retry/restart and to exit app
     */
    private void showErrorDialog(final int errorResourceId) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.error_nodata_header);
        builder.setMessage(errorResourceId);
        // Retry starts the whole chain again from the Play Services check, not only the step that
        // failed.
        builder.setNeutralButton(R.string.error_retry, (dialog, which) -> {
            dialog.dismiss();
            checkPlayServices();
        });

        builder.setNegativeButton(R.string.error_splash_closebutton, (dialog, which) -> {
            dialog.dismiss();
            finish();
        });

        final AlertDialog dialog = builder.create();
        // The dialog cannot be cancelled, so the user has to choose retry or close.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showResponseError(final Response<?> response) {
        final boolean isNetworkConnected = NetworkStatus.isConnected(this);
        final boolean isFlightMode = FlightModeUtils.isFlightModeOn(this);
        // The flight-mode message is the default, and the branches below only override it.
        int errorResourceId = R.string.error_splash_flightmode;

        if (response != null) {
            final int responseCode = response.code();
            // For a 200 or 304, the flight-mode message stays when connected and becomes offline
            // when disconnected.
            if (responseCode == HttpURLConnection.HTTP_OK ||
                    responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                if (!isNetworkConnected) {
                    errorResourceId = R.string.error_splash_offline;
                }
            } else if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR && !isFlightMode) {
                if (!isNetworkConnected) {
                    errorResourceId = R.string.error_splash_offline;
                }
            } else {
                // Any other code, such as 404 or 503, gives the unknown message.
                errorResourceId = R.string.error_splash_unknown;
            }
        } else {
            errorResourceId = R.string.error_splash_unknown;
        }
        showErrorDialog(errorResourceId);
    }

    private void importOldFavorites(final Context context, final BroadcastDao dao) {
        // In order to clean up, we drop the merkliste table. To prevent that outdated favorites
        // are imported, we filter by the date from the old broadcast.
        EventStore.loadOldFavorites(dao)
                .flattenAsObservable(list -> list)
                .filter(new Predicate<FavoriteBroadcast>() {
                    @Override
                    public boolean test(final FavoriteBroadcast favorite) {
                        // The start time is stored in seconds and is multiplied by 1000 to get
                        // milliseconds. For example, 1,000 becomes 1,000,000. Null entries and
                        // expired broadcasts are dropped.
                        return favorite != null && !DateUtils.isExpired(favorite.getStartTime() * TimeUnit.SECONDS.toMillis(1L));
                    }
                })
                .map(new FavoriteEnricher())
                .map(new FavoriteLoader(context))
                .doOnNext(favorite -> {
                    EventStore.saveFavorite(dao, favorite);
                    // Every saved favorite gets a reminder scheduled unless its type is
                    // FAVORITE_NO_REMINDER.
                    if (!EFavoriteType.FAVORITE_NO_REMINDER.equals(favorite.getType())) {
                        ReminderScheduler.schedule(context, new FavoriteData(favorite));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<FavoriteEntity>() {

                    @Override
                    public void onComplete() {
                        // The imported flag is set only after every favorite went through. On
                        // error it stays unset and the table is not dropped.
                        appConfig.setOldFavoritesImported();

                        // Try to drop the old database table
                        dao.getDatabase()
                                .execSQL("DROP TABLE IF EXISTS merkliste");
                    }

                    @Override
                    public void onNext(final FavoriteEntity favorite) {
                    }

                    @Override
                    public void onError(final Throwable e) {
                        Timber.e(e, "Error while importing old favorites");
                    }
                });
    }

}
