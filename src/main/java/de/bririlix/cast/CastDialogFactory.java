package de.bririlix.cast;

import androidx.mediarouter.app.MediaRouteDialogFactory;

/**
 * The dialogs of the cast button: the media router's own.
 */
public class CastDialogFactory extends MediaRouteDialogFactory {
}
