/*
 * Lombok-generated serializable data holder linking a User to a Gif, with a builder and both
 * no-argument and all-argument constructors.
 */
package com.norrevex.gif_creator.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class Like implements Serializable {
    private Integer id;
    private User user;
    private Gif gif;

    /**
     * Jackson writes and parses this as hour:minute followed by day.month.four-digit year, with no
     * seconds kept.
     */
    @JsonFormat(pattern = "HH:mm dd.MM.yyyy")
    private Date created;
}
