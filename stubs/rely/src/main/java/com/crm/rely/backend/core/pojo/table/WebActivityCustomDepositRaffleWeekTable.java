// Stands in for the shared library: the web_activity_custom_deposit_raffle_week table.
package com.crm.rely.backend.core.pojo.table;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import java.util.Date;

import lombok.Data;

@Data
@Entity
@Table(name = "web_activity_custom_deposit_raffle_week")
public class WebActivityCustomDepositRaffleWeekTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Integer valid;
    private String title;
    private String content;
    private Date startTime;
    private Date endTime;
}
