/*
 * A serializable gif record holding its owner, three URLs, lists of likes, comments, views and
 * complaints, counters and a rate. Lombok supplies accessors, equality, both constructors and a
 * builder.
 */
package com.norrevex.gif_creator.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@ToString
@EqualsAndHashCode
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class Gif implements Serializable {

    @Getter
    private Integer id;

    @Getter
    private String name;

    @Getter
    private String size;

    /**
     * Jackson writes this as hours and minutes, then day, month and four-digit year.
     */
    @Getter
    @JsonFormat(pattern="HH:mm dd.MM.yyyy")
    private Date created;

    @Getter
    private User user;

    @Getter
    private String gifUrl;

    @Getter
    private String gifPageUrl;

    @Getter
    private String previewUrl;

    @Getter
    private List<Like> likes;

    @Getter
    private List<Comment> comments;

    @Getter
    private List<View> views;

    @Getter
    private List<Complain> complains;

    /**
     * The counts are stored apart from the lists, so nothing in this class keeps likeCount equal
     * to the size of likes.
     */
    @Getter
    private Integer likeCount;

    @Getter
    @Setter
    private Integer commentCount;

    @Getter
    private Integer viewCount;

    @Getter
    private Float rate;
}
