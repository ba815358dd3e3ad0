/*
 * Response holding a nullable Integer count on top of StandardResponse, with equality and hashing
 * over the count only.
 */
package com.norrevex.gif_creator.api.response;

import com.norrevex.api.common.response.StandardResponse;

public class RemoveResponse extends StandardResponse {
    /**
     * Integer here, unlike the Long count in CountResponse, so values above Integer.MAX_VALUE
     * cannot be held.
     */
    Integer count;

    public void setCount(Integer count) {
        this.count = count;
    }

    public String toString() {
        return "RemoveResponse(count=" + this.getCount() + ")";
    }

    /**
     * Leaves count null until setCount is called.
     */
    public RemoveResponse() {
    }

    public RemoveResponse(Integer count) {
        this.count = count;
    }

    protected boolean canEqual(Object other) {
        return other instanceof RemoveResponse;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof RemoveResponse)) {
            return false;
        } else {
            RemoveResponse other = (RemoveResponse)o;
            if (!other.canEqual(this)) {
                return false;
            } else {
                // Integer.equals compares values, so two responses with count 3 are equal even
                // when the boxes are different objects.
                Integer this$count = this.getCount();
                Integer other$count = other.getCount();
                if (this$count == null) {
                    if (other$count != null) {
                        return false;
                    }
                } else if (!this$count.equals(other$count)) {
                    return false;
                }

                return true;
            }
        }
    }

    public int hashCode() {
        int result = 1;
        Integer $count = this.getCount();
        // Integer.hashCode is the value itself, so count 3 gives 59+3 = 62 and null gives 102.
        result = result * 59 + ($count == null ? 43 : $count.hashCode());
        return result;
    }

    public Integer getCount() {
        return this.count;
    }
}
