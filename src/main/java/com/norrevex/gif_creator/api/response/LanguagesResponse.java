/*
 * Response carrying a list of language strings on top of StandardResponse, the result type of
 * UserApi's getLanguagesIso2 call, with equality and hashing over the list alone.
 */
package com.norrevex.gif_creator.api.response;

import com.norrevex.api.common.response.StandardResponse;

import java.util.List;

public class LanguagesResponse extends StandardResponse {
    private List<String> languages;

    public void setLanguages(List<String> languages) {
        this.languages = languages;
    }

    public String toString() {
        return "LanguagesResponse(languages=" + this.getLanguages() + ")";
    }

    protected boolean canEqual(Object other) {
        return other instanceof LanguagesResponse;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof LanguagesResponse)) {
            return false;
        } else {
            LanguagesResponse other = (LanguagesResponse)o;
            if (!other.canEqual(this)) {
                return false;
            } else {
                // List.equals compares the strings in order and case-sensitively, so ["a","b"]
                // differs from ["b","a"].
                List<String> this$languages = this.getLanguages();
                List<String> other$languages = other.getLanguages();
                if (this$languages == null) {
                    if (other$languages != null) {
                        return false;
                    }
                } else if (!this$languages.equals(other$languages)) {
                    return false;
                }

                return true;
            }
        }
    }

    public int hashCode() {
        int result = 1;
        List<String> $languages = this.getLanguages();
        // A null list gives 102, and an empty list gives 59+1 = 60.
        result = result * 59 + ($languages == null ? 43 : $languages.hashCode());
        return result;
    }

    /**
     * Leaves languages null until setLanguages is called.
     */
    public LanguagesResponse() {
    }

    /**
     * The list reference is stored as given, so later changes the caller makes to that list show
     * through getLanguages.
     */
    public LanguagesResponse(List<String> languages) {
        this.languages = languages;
    }

    public List<String> getLanguages() {
        return this.languages;
    }
}
