/*
 * A serializable description of a client device: its name, language and operating system, with
 * accessors and equality generated by Lombok.
 */
package com.norrevex.gif_creator.entity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import java.io.Serializable;

@ToString
@EqualsAndHashCode
@Data
public class Device implements Serializable {

    @Getter
    private String name;

    @Getter
    private String lang;

    @Getter
    private OperationSystem os;
}
