/*
 * Response holding a nullable Long count, with an extra constructor that also writes a result code
 * into the inherited response info.
 */
package com.norrevex.gif_creator.api.response;

import com.norrevex.api.common.constants.ResultCodeType;
import com.norrevex.api.common.response.StandardResponse;

public class CountResponse extends StandardResponse {
    Long count;

    public void setCount(Long count) {
        this.count = count;
    }

    public String toString() {
        return "CountResponse(count=" + this.getCount() + ")";
    }

    protected boolean canEqual(Object other) {
        return other instanceof CountResponse;
    }

    /**
     * Only count is compared, so two responses with different result codes but the same count are
     * equal.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof CountResponse)) {
            return false;
        } else {
            CountResponse other = (CountResponse)o;
            if (!other.canEqual(this)) {
                return false;
            } else {
                Long this$count = this.getCount();
                Long other$count = other.getCount();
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
        Long $count = this.getCount();
        // Long.hashCode mixes the upper and lower 32 bits; for a small non-negative count such as
        // 5 it is 5, so the hash is 59+5 = 64.
        result = result * 59 + ($count == null ? 43 : $count.hashCode());
        return result;
    }

    public CountResponse() {
    }

    public CountResponse(Long count) {
        this.count = count;
    }

    public Long getCount() {
        return this.count;
    }

    /**
     * this(count) must come first under Java's rules. The code then writes type.name(), the enum
     * constant's name rather than its ordinal, through getResponseInfo() inherited from
     * StandardResponse.
     */
    public CountResponse(ResultCodeType type, Long count) {
        this(count);
        getResponseInfo().setResultCode(type.name());
    }
}
