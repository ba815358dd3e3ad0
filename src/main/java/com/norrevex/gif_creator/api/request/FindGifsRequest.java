/*
 * Request body with lang, page and size, all nullable. Lombok's all-args constructor takes them in
 * that order.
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
public class FindGifsRequest extends StandardRequest {
    private String lang;
    private Integer page;
    private Integer size;
}
