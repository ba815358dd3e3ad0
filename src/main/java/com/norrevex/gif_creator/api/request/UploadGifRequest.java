/*
 * Request body holding a base64 string and a name on top of the inherited StandardRequest state,
 * compared and hashed field by field on those two strings only.
 */
package com.norrevex.gif_creator.api.request;

import com.norrevex.api.common.request.StandardRequest;

public class UploadGifRequest extends StandardRequest {
    /**
     * Text in base64 form; the class stores it as given and does no decoding or validation.
     */
    String base64;

    String name;

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Includes the whole base64 string, so the result grows with the payload length.
     */
    public String toString() {
        return "UploadGifRequest(base64=" + this.getBase64() + ", name=" + this.getName() + ")";
    }

    protected boolean canEqual(Object other) {
        return other instanceof UploadGifRequest;
    }

    /**
     * base64 is compared before name, and each comparison is null-safe: two nulls match, and a
     * null against a non-null does not; inherited fields are ignored.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof UploadGifRequest)) {
            return false;
        } else {
            UploadGifRequest other = (UploadGifRequest)o;
            if (!other.canEqual(this)) {
                return false;
            } else {
                String this$base64 = this.getBase64();
                String other$base64 = other.getBase64();
                if (this$base64 == null) {
                    if (other$base64 != null) {
                        return false;
                    }
                } else if (!this$base64.equals(other$base64)) {
                    return false;
                }

                String this$name = this.getName();
                String other$name = other.getName();
                if (this$name == null) {
                    if (other$name != null) {
                        return false;
                    }
                } else if (!this$name.equals(other$name)) {
                    return false;
                }

                return true;
            }
        }
    }

    public int hashCode() {
        int result = 1;
        String $base64 = this.getBase64();
        // Each field is folded in as result*59 plus its hash, or 43 for null; with both fields
        // null the value is (1*59+43)*59+43 = 6061.
        result = result * 59 + ($base64 == null ? 43 : $base64.hashCode());
        String $name = this.getName();
        result = result * 59 + ($name == null ? 43 : $name.hashCode());
        return result;
    }

    public UploadGifRequest() {
    }

    public UploadGifRequest(String base64, String name) {
        this.base64 = base64;
        this.name = name;
    }

    public String getBase64() {
        return this.base64;
    }

    public String getName() {
        return this.name;
    }
}
