/*
 * Serializable Lombok data holder for an operating system's id, name and ver text.
 */
package com.norrevex.gif_creator.entity;

import lombok.Data;

import java.io.Serializable;

@Data
public class OperationSystem implements Serializable {
    private Integer id;
    private String name;
    private String ver;
}
