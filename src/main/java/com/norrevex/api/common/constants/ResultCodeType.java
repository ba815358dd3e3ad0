/*
 * Outcome codes; ResponseInfo stores them as their enum names.
 */
package com.norrevex.api.common.constants;

import java.io.Serializable;

public enum ResultCodeType implements Serializable {
    Ok, ConstraintViolation, UnexpectedError, Empty, NotFound, Liked, Unliked
}
