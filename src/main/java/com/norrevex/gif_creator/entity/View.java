/*
 * Serializable Lombok record of a User viewing a Gif, with its timestamp.
 */
package com.norrevex.gif_creator.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class View implements Serializable{
    private Integer id;
    private User user;
    private Gif gif;

    /**
     * Jackson writes and parses this as hour:minute followed by day.month.four-digit year.
     */
    @JsonFormat(pattern = "HH:mm dd.MM.yyyy")
    private Date date;
}
