/*
 * Wraps a single Comment in a StandardResponse, with equality, hashing and toString delegating to
 * the Comment.
 */
package com.norrevex.gif_creator.api.response;

import com.norrevex.api.common.response.StandardResponse;
import com.norrevex.gif_creator.entity.Comment;

public class CommentResponse extends StandardResponse {
    private Comment comment;

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    /**
     * The nested part of the output comes from Comment.toString.
     */
    public String toString() {
        return "CommentResponse(comment=" + this.getComment() + ")";
    }

    protected boolean canEqual(Object other) {
        return other instanceof CommentResponse;
    }

    /**
     * Equality depends on Comment.equals; the inherited response fields are not compared.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof CommentResponse)) {
            return false;
        } else {
            CommentResponse other = (CommentResponse)o;
            // other.canEqual(this) lets a subclass of CommentResponse decline equality with a
            // plain instance.
            if (!other.canEqual(this)) {
                return false;
            } else {
                Comment this$comment = this.getComment();
                Comment other$comment = other.getComment();
                if (this$comment == null) {
                    if (other$comment != null) {
                        return false;
                    }
                } else if (!this$comment.equals(other$comment)) {
                    return false;
                }

                return true;
            }
        }
    }

    public int hashCode() {
        int result = 1;
        Comment $comment = this.getComment();
        // A null comment hashes the response to 102; otherwise the result is 59 plus
        // Comment.hashCode.
        result = result * 59 + ($comment == null ? 43 : $comment.hashCode());
        return result;
    }

    /**
     * Leaves comment null until setComment is called.
     */
    public CommentResponse() {
    }

    public CommentResponse(Comment comment) {
        this.comment = comment;
    }

    public Comment getComment() {
        return this.comment;
    }
}
