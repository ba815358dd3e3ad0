/*
 * Response carrying a list of Like entities on top of StandardResponse, with equality, hashing and
 * toString over that list only.
 */
package com.norrevex.gif_creator.api.response;

import com.norrevex.api.common.response.StandardResponse;
import com.norrevex.gif_creator.entity.Like;

import java.util.List;

public class LikesResponse extends StandardResponse {
    /**
     * Package-private, so it can be reached without the setter from this package.
     */
    List<Like> likes;

    public void setLikes(List<Like> likes) {
        this.likes = likes;
    }

    public String toString() {
        // Relies on each Like's toString through the list's own toString.
        return "LikesResponse(likes=" + this.getLikes() + ")";
    }

    protected boolean canEqual(Object other) {
        return other instanceof LikesResponse;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof LikesResponse)) {
            return false;
        } else {
            LikesResponse other = (LikesResponse)o;
            if (!other.canEqual(this)) {
                return false;
            } else {
                // Equality follows List.equals, and so Like.equals for each element, in order.
                List<Like> this$likes = this.getLikes();
                List<Like> other$likes = other.getLikes();
                if (this$likes == null) {
                    if (other$likes != null) {
                        return false;
                    }
                } else if (!this$likes.equals(other$likes)) {
                    return false;
                }

                return true;
            }
        }
    }

    public int hashCode() {
        int result = 1;
        List<Like> $likes = this.getLikes();
        // Adds result*59 plus the list hash, or 43 when the list is null, so a response with no
        // likes set hashes to 102.
        result = result * 59 + ($likes == null ? 43 : $likes.hashCode());
        return result;
    }

    /**
     * Leaves likes null.
     */
    public LikesResponse() {
    }

    /**
     * Stores the list reference as given.
     */
    public LikesResponse(List<Like> likes) {
        this.likes = likes;
    }

    public List<Like> getLikes() {
        return this.likes;
    }
}
