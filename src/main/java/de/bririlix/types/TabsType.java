/*
 * CINEMA is the only declared tab kind.
 */
package de.bririlix.types;

public enum TabsType {

	CINEMA,
}
