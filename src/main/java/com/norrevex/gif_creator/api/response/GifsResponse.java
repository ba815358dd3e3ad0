/*
 * Paged response of Gif entities with a hasMore flag and a page number. It is filled through
 * setters because only the implicit no-argument constructor exists. Equality and hashing cover the
 * three fields only.
 */
package com.norrevex.gif_creator.api.response;

import com.norrevex.api.common.response.StandardResponse;
import com.norrevex.gif_creator.entity.Gif;

import java.util.List;

public class GifsResponse extends StandardResponse {
    /**
     * All three fields are package-private, so classes in this package can also set them directly.
     */
    List<Gif> gifs;
    /**
     * Defaults to false until set, while page defaults to null.
     */
    boolean hasMore;
    Integer page;

    public void setGifs(List<Gif> gifs) {
        this.gifs = gifs;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public String toString() {
        // Prints page before hasMore, unlike the order in which the fields are declared.
        return "GifsResponse(gifs=" + this.getGifs() + ", page=" + this.getPage() + ", hasMore=" + this.isHasMore() + ")";
    }

    protected boolean canEqual(Object other) {
        return other instanceof GifsResponse;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof GifsResponse)) {
            return false;
        } else {
            GifsResponse other = (GifsResponse)o;
            if (!other.canEqual(this)) {
                return false;
            } else {
                // A null list equals only another null list, so an empty list and null differ.
                List<Gif> this$gifs = this.getGifs();
                List<Gif> other$gifs = other.getGifs();
                if (this$gifs == null) {
                    if (other$gifs != null) {
                        return false;
                    }
                } else if (!this$gifs.equals(other$gifs)) {
                    return false;
                }

                Integer this$page = this.getPage();
                Integer other$page = other.getPage();
                if (this$page == null) {
                    if (other$page != null) {
                        return false;
                    }
                } else if (!this$page.equals(other$page)) {
                    return false;
                }

                // Equal only when the lists match element by element, the pages match null-safely
                // and the flags are the same.
                return this.isHasMore() == other.isHasMore();
            }
        }
    }

    public int hashCode() {
        int result = 1;
        List<Gif> $gifs = this.getGifs();
        result = result * 59 + ($gifs == null ? 43 : $gifs.hashCode());
        Integer $page = this.getPage();
        result = result * 59 + ($page == null ? 43 : $page.hashCode());
        // With null gifs, a null page and hasMore true the hash is 6061*59+79 = 357678.
        result = result * 59 + (this.isHasMore() ? 79 : 97);
        return result;
    }

    public List<Gif> getGifs() {
        return this.gifs;
    }

    public Integer getPage() {
        return this.page;
    }

    public boolean isHasMore() {
        return this.hasMore;
    }
}
