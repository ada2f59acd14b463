/*
 * Gson fills the three components from the keys r, g and b, and argb packs them into one opaque
 * colour int.
 */
package de.bririlix.core.model.color;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A channel's colour as the back end sends it, red, green and blue from 0 to 255.
 */
public class ChannelColor implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Grey, for channels without a colour.
     */
    public static final int DEFAULT = 0xFF808080;

    @SerializedName("r")
    private int mRed;

    @SerializedName("g")
    private int mGreen;

    @SerializedName("b")
    private int mBlue;

    public int argb() {
        // Each component is cut to its low 8 bits and alpha is set to 0xFF. For example, r=255,
        // g=128, b=0 gives 0xFFFF8000, and a component of 256 becomes 0.
        return 0xFF000000 | (mRed & 0xFF) << 16 | (mGreen & 0xFF) << 8 | (mBlue & 0xFF);
    }
}
