/*
 * Paged response of Complain entities with a hasMore flag and an optional page number; equality
 * and hashing cover those three fields only.
 */
package com.norrevex.gif_creator.api.response;

import com.norrevex.api.common.response.StandardResponse;
import com.norrevex.gif_creator.entity.Complain;

import java.util.List;

/**
 * No no-argument constructor is declared, so every instance is created through one of the two
 * constructors below.
 */
public class ComplainsResponse extends StandardResponse {
    private List<Complain> complains;
    private boolean hasMore;

    /**
     * Boxed and package-private; the two-argument constructor leaves it null.
     */
    Integer page;

    public void setComplains(List<Complain> complains) {
        this.complains = complains;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public String toString() {
        // Prints page before hasMore, although hasMore is declared first.
        return "ComplainsResponse(complains=" + this.getComplains() + ", page=" + this.getPage() + ", hasMore=" + this.isHasMore() + ")";
    }

    protected boolean canEqual(Object other) {
        return other instanceof ComplainsResponse;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ComplainsResponse)) {
            return false;
        } else {
            ComplainsResponse other = (ComplainsResponse)o;
            if (!other.canEqual(this)) {
                return false;
            } else {
                // List.equals makes equality depend on element order and on Complain.equals for
                // each element.
                List<Complain> this$complains = this.getComplains();
                List<Complain> other$complains = other.getComplains();
                if (this$complains == null) {
                    if (other$complains != null) {
                        return false;
                    }
                } else if (!this$complains.equals(other$complains)) {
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

                return this.isHasMore() == other.isHasMore();
            }
        }
    }

    public int hashCode() {
        int result = 1;
        List<Complain> $complains = this.getComplains();
        result = result * 59 + ($complains == null ? 43 : $complains.hashCode());
        Integer $page = this.getPage();
        result = result * 59 + ($page == null ? 43 : $page.hashCode());
        // hasMore adds 79 when true and 97 when false, after the list and the page have been
        // folded in with the factor 59.
        result = result * 59 + (this.isHasMore() ? 79 : 97);
        return result;
    }

    public List<Complain> getComplains() {
        return this.complains;
    }

    public Integer getPage() {
        return this.page;
    }

    public boolean isHasMore() {
        return this.hasMore;
    }

    /**
     * Leaves page null, so with equal lists and flags this response equals one built by the
     * three-argument constructor with a null page.
     */
    public ComplainsResponse(final List<Complain> complains, boolean hasMore) {
        this.complains = complains;
        this.hasMore = hasMore;
    }

    /**
     * The argument order is complains, hasMore, then page, which differs from the CommentsResponse
     * constructor's order of comments, page, hasMore.
     */
    public ComplainsResponse(List<Complain> complains, boolean hasMore, Integer page) {
        this.complains = complains;
        this.hasMore = hasMore;
        this.page = page;
    }
}
