// Stands in for the shared library: the user_info table.
package com.crm.rely.backend.core.pojo.table;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "user_info")
public class UserInfoTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Integer agentLevel;
    private Float balance;
    private String email;
    private String ibNo;
    private String name;
    private Long pid;
    private Integer roleId;
    private String stamp;
    private Long customId;
}
