/*
 * Wraps one Gif entity in a StandardResponse, with equals, hashCode and toString delegating to the
 * Gif and ignoring the inherited response state.
 */
package com.norrevex.gif_creator.api.response;

import com.norrevex.api.common.response.StandardResponse;
import com.norrevex.gif_creator.entity.Gif;

public class GifResponse extends StandardResponse {
    private Gif gif;

    public void setGif(Gif gif) {
        this.gif = gif;
    }

    public String toString() {
        // The nested part of the output comes from Gif.toString.
        return "GifResponse(gif=" + this.getGif() + ")";
    }

    protected boolean canEqual(Object other) {
        return other instanceof GifResponse;
    }

    /**
     * Identity is checked first, then type, then other.canEqual(this), and only then the null-safe
     * Gif comparison.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof GifResponse)) {
            return false;
        } else {
            GifResponse other = (GifResponse)o;
            if (!other.canEqual(this)) {
                return false;
            } else {
                Gif this$gif = this.getGif();
                Gif other$gif = other.getGif();
                if (this$gif == null) {
                    if (other$gif != null) {
                        return false;
                    }
                } else if (!this$gif.equals(other$gif)) {
                    return false;
                }

                return true;
            }
        }
    }

    public int hashCode() {
        int result = 1;
        Gif $gif = this.getGif();
        // A null gif yields 102; otherwise the result is 59 plus Gif.hashCode.
        result = result * 59 + ($gif == null ? 43 : $gif.hashCode());
        return result;
    }

    /**
     * Leaves gif null until setGif is called.
     */
    public GifResponse() {
    }

    public GifResponse(Gif gif) {
        this.gif = gif;
    }

    public Gif getGif() {
        return this.gif;
    }
}
