package com.norrevex.api.common.entity;

import java.io.Serializable;

/**
 * One violated constraint, as listed in ResponseInfo's constraints for a ConstraintViolation
 * result.
 */
public class ConstraintInfo implements Serializable {
}
