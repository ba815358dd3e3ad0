/*
 * Carries a list of Gif entities as a request body on top of the inherited StandardRequest state,
 * with equals, hashCode and toString that look at that list alone.
 */
package com.norrevex.gif_creator.api.request;

import com.norrevex.api.common.request.StandardRequest;
import com.norrevex.gif_creator.entity.Gif;

import java.util.List;

public class ModifyGifsRequest extends StandardRequest {
    List<Gif> gifs;

    public void setGifs(List<Gif> gifs) {
        this.gifs = gifs;
    }

    public String toString() {
        return "ModifyGifsRequest(gifs=" + this.getGifs() + ")";
    }

    /**
     * Called on the other object from equals, so a subclass that overrides it can refuse equality
     * with this class even when the gifs lists match.
     */
    protected boolean canEqual(Object other) {
        return other instanceof ModifyGifsRequest;
    }

    /**
     * Two requests are equal when both lists are null or when List.equals holds; fields inherited
     * from StandardRequest are not compared.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ModifyGifsRequest)) {
            return false;
        } else {
            ModifyGifsRequest other = (ModifyGifsRequest)o;
            if (!other.canEqual(this)) {
                return false;
            } else {
                List<Gif> this$gifs = this.getGifs();
                List<Gif> other$gifs = other.getGifs();
                if (this$gifs == null) {
                    if (other$gifs != null) {
                        return false;
                    }
                } else if (!this$gifs.equals(other$gifs)) {
                    return false;
                }

                return true;
            }
        }
    }

    public int hashCode() {
        int result = 1;
        List<Gif> $gifs = this.getGifs();
        // A null list adds 43, so a request whose gifs were never set hashes to 1*59+43 = 102.
        result = result * 59 + ($gifs == null ? 43 : $gifs.hashCode());
        return result;
    }

    public ModifyGifsRequest() {
    }

    public ModifyGifsRequest(List<Gif> gifs) {
        this.gifs = gifs;
    }

    public List<Gif> getGifs() {
        return this.gifs;
    }
}
