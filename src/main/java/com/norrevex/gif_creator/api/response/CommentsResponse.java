/*
 * Paged response of Comment entities made of a list, a page number and a hasMore flag, built
 * through constructors, setters or the nested builder. The builder gathers the three values and
 * passes them to the all-argument constructor in build(). Equality and hashing cover the same
 * three fields but not the inherited StandardResponse state.
 */
package com.norrevex.gif_creator.api.response;

import com.norrevex.api.common.response.StandardResponse;
import com.norrevex.gif_creator.entity.Comment;

import java.util.List;

public class CommentsResponse extends StandardResponse {
    private List<Comment> comments;
    /**
     * Package-private and boxed, so page can be null and can be reached without the setter from
     * this package.
     */
    Integer page;

    private boolean hasMore;

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public String toString() {
        // Fields are printed in the order comments, page, hasMore, the same order the builder's
        // toString uses.
        return "CommentsResponse(comments=" + this.getComments() + ", page=" + this.getPage() + ", hasMore=" + this.isHasMore() + ")";
    }

    /**
     * Entry point for the builder, whose constructor is package-private.
     */
    public static CommentsResponseBuilder builder() {
        return new CommentsResponseBuilder();
    }


    public CommentsResponse() {
    }

    public CommentsResponse(List<Comment> comments, Integer page, boolean hasMore) {
        this.comments = comments;
        this.page = page;
        this.hasMore = hasMore;
    }

    /**
     * Holds values until build(); unset fields stay at null, null and false. The builder is not
     * cleared after build, so repeated build calls produce separate responses that share the same
     * comments list reference.
     */
    public static class CommentsResponseBuilder {
        private List<Comment> comments;
        private Integer page;
        private boolean hasMore;

        CommentsResponseBuilder() {
        }

        public CommentsResponse build() {
            return new CommentsResponse(comments, page, hasMore);
        }

        /**
         * Each setter overwrites the stored value and returns this so calls chain, e.g.
         * builder().comments(list).page(2).hasMore(true).build().
         */
        public CommentsResponseBuilder comments(final List<Comment> comments) {

            this.comments = comments;
            return this;
        }

        public CommentsResponseBuilder hasMore(boolean hasMore) {
            this.hasMore = hasMore;
            return this;
        }

        public CommentsResponseBuilder page(final Integer page) {

            this.page = page;
            return this;
        }

        public String toString() {
            return "CommentsResponse.CommentsResponseBuilder(comments=" + this.comments + ", page=" + this.page + ", hasMore=" + this.hasMore + ")";
        }
    }

    protected boolean canEqual(Object other) {
        return other instanceof CommentsResponse;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof CommentsResponse)) {
            return false;
        } else {
            CommentsResponse other = (CommentsResponse)o;
            if (!other.canEqual(this)) {
                return false;
            } else {
                List<Comment> this$comments = this.getComments();
                List<Comment> other$comments = other.getComments();
                if (this$comments == null) {
                    if (other$comments != null) {
                        return false;
                    }
                } else if (!this$comments.equals(other$comments)) {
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

                // hasMore is compared last, only after the list and the page have matched
                // null-safely.
                return this.isHasMore() == other.isHasMore();
            }
        }
    }

    public int hashCode() {
        int result = 1;
        List<Comment> $comments = this.getComments();
        result = result * 59 + ($comments == null ? 43 : $comments.hashCode());
        Integer $page = this.getPage();
        result = result * 59 + ($page == null ? 43 : $page.hashCode());
        // true adds 79 and false adds 97; with a null list, a null page and hasMore false the hash
        // is 6061*59+97 = 357696.
        result = result * 59 + (this.isHasMore() ? 79 : 97);
        return result;
    }

    public List<Comment> getComments() {
        return this.comments;
    }

    public Integer getPage() {
        return this.page;
    }

    public boolean isHasMore() {
        return this.hasMore;
    }
}
