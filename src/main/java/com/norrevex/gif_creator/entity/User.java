/*
 * Serializable user record built with Lombok, holding identity strings plus lists of Device and
 * Gif objects.
 */
package com.norrevex.gif_creator.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class User implements Serializable {
    private Integer id;
    private String hash;
    private String displayName;
    private String langIso2;
    /**
     * These lists stay null when the object comes from the no-argument constructor or from a
     * builder that never sets them.
     */
    private List<Device> devices;
    private List<Gif> gifs;
    private String gcmId;

}
