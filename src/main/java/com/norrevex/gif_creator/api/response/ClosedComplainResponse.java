/*
 * Response carrying a list of integer ids on top of StandardResponse, with equality and hashing
 * over that list only.
 */
package com.norrevex.gif_creator.api.response;

import com.norrevex.api.common.response.StandardResponse;

import java.util.List;

public class ClosedComplainResponse extends StandardResponse {
    /**
     * Package-private, so code in the same package can read or write it directly without the
     * setter.
     */
    List<Integer> ids;

    public void setIds(List<Integer> ids) {
        this.ids = ids;
    }

    public String toString() {
        return "ClosedComplainResponse(ids=" + this.getIds() + ")";
    }

    protected boolean canEqual(Object other) {
        return other instanceof ClosedComplainResponse;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ClosedComplainResponse)) {
            return false;
        } else {
            ClosedComplainResponse other = (ClosedComplainResponse)o;
            if (!other.canEqual(this)) {
                return false;
            } else {
                // List.equals compares element by element in order, so [1,2] and [2,1] are not
                // equal.
                List<Integer> this$ids = this.getIds();
                List<Integer> other$ids = other.getIds();
                if (this$ids == null) {
                    if (other$ids != null) {
                        return false;
                    }
                } else if (!this$ids.equals(other$ids)) {
                    return false;
                }

                return true;
            }
        }
    }

    public int hashCode() {
        int result = 1;
        List<Integer> $ids = this.getIds();
        // A null list adds 43, giving 102; an empty list adds its List.hashCode of 1, giving 60.
        result = result * 59 + ($ids == null ? 43 : $ids.hashCode());
        return result;
    }

    public List<Integer> getIds() {
        return this.ids;
    }

    /**
     * The only constructor, so every instance is created with an ids argument, which may be null.
     */
    public ClosedComplainResponse(final List<Integer> ids) {
        this.ids = ids;
    }
}
