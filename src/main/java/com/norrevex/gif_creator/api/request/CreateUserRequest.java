/*
 * Request body with a user hash and device details. Besides accessors and both constructors,
 * Lombok's @Builder lets each field be set by name.
 */
package com.norrevex.gif_creator.api.request;

import com.norrevex.api.common.request.StandardRequest;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CreateUserRequest extends StandardRequest {
    private String hash;
    private String deviceName;
    private String osVersion;
    private String locale;
    private Integer os;
}
