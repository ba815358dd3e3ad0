/*
 * Serializable carrier that bundles a gif, comment, like, date and user into one record, with
 * Lombok accessors and constructors.
 */
package com.norrevex.gif_creator.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class New implements Serializable{
    Gif gif;
    Comment comment;
    Like like;
    Date date;
    User user;
}
