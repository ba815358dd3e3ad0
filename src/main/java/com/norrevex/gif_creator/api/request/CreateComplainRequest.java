/*
 * Request body for a complaint about a Gif: three Boolean flags, each possibly null, plus a
 * comment. Lombok's all-args constructor takes them in field order.
 */
package com.norrevex.gif_creator.api.request;

import com.norrevex.api.common.request.StandardRequest;
import com.norrevex.gif_creator.entity.Gif;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class CreateComplainRequest extends StandardRequest {
    private Gif gif;
    private Boolean isErotic;
    private Boolean isChildPorno;
    private Boolean isOther;
    private String comment;
}
