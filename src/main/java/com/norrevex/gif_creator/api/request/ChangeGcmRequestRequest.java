/*
 * Request body holding a gcmId. Lombok generates its getter, setter, an empty constructor and a
 * one-argument constructor.
 */
package com.norrevex.gif_creator.api.request;

import com.norrevex.api.common.request.StandardRequest;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ChangeGcmRequestRequest extends StandardRequest {
    private String gcmId;
}
