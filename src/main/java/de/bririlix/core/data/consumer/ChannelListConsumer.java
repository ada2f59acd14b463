/*
 * Rx consumer fed with a loaded channel list. It gets the DataManager singleton through the app
 * component and rebuilds the list by category first, then the alphabetical list.
 */
package de.bririlix.core.data.consumer;

import de.bririlix.App;
import de.bririlix.data.DataManager;
import de.bririlix.lib.data.DOChannel;

import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * Takes a channel list into the data layer's lists; null keeps the list loaded, and only the lists
 * made from it are built again, e.g. for a user who logged in.
 */
public class ChannelListConsumer implements Consumer<List<DOChannel>> {

    @Override
    public void accept(List<DOChannel> channels) {
        DataManager dataManager = DataManager.getInstance(App.getAppComponent().application());
        dataManager.buildChannelListByCategory();
        dataManager.buildChannelListByAlphabet();
    }
}
