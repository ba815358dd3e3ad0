/*
 * A serializable report a user files against a gif. Three Boolean flags mark the kind of report, a
 * free-text comment adds detail, and the created and closed times frame its handling. With only a
 * no-argument constructor, instances are filled through the setters that @Data generates.
 */
package com.norrevex.gif_creator.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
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
@NoArgsConstructor
public class Complain implements Serializable {

    @Getter
    private Integer id;

    @Getter
    private User user;

    @Getter
    private Gif gif;

    /**
     * Boxed Booleans let each flag be null as well as true or false.
     */
    @Getter
    private Boolean erotic;

    @Getter
    private Boolean childPorno;

    @Getter
    private Boolean other;

    @Getter
    private String comment;

    @Getter
    @JsonFormat(pattern="HH:mm dd.MM.yyyy")
    private Date created;

    /**
     * Formatted like created, and may stay null while the report is open.
     */
    @Getter
    @JsonFormat(pattern="HH:mm dd.MM.yyyy")
    private Date closed;

}
