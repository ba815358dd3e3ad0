/*
 * A serializable record of one user's text comment on a gif, with the time it was made; Lombok
 * generates accessors, equality, both constructors and a builder.
 */
package com.norrevex.gif_creator.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.io.Serializable;
import java.util.Date;

@ToString
@EqualsAndHashCode
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class Comment implements Serializable {

    @Getter
    private Integer id;

    private User user;

    private Gif gif;

    @Getter
    private String comment;

    /**
     * Jackson writes this as hours and minutes, then day, month and four-digit year.
     */
    @Getter
    @JsonFormat(pattern="HH:mm dd.MM.yyyy")
    private Date created;
}
