/*
 * Empty serializable request type with no fields of its own.
 */
package com.norrevex.api.common.request;

import java.io.Serializable;

public class StandardRequest implements Serializable {
}
