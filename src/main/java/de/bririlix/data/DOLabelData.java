package de.bririlix.data;

/**
 * The payload of a label.
 */
public final class DOLabelData {
}
