// Stands in for the shared library.
package com.crm.rely.backend.core.pojo.view;

import java.util.Date;

import lombok.Data;

@Data
public class UserInformationView {

    private Long id;
    private String title;
    private String lang;
    private Integer type;
    private Date time;
    private Integer read;
}
