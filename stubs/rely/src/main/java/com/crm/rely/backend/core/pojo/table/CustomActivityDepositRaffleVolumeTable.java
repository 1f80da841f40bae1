// Stands in for the shared library: the custom_activity_deposit_raffle_volume table.
package com.crm.rely.backend.core.pojo.table;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "custom_activity_deposit_raffle_volume")
public class CustomActivityDepositRaffleVolumeTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    @Column(name = "c_id")
    private Long CId;
    private Long customId;
    private Date endDate;
    private String instance;
    private Date startDate;
    private Float volume;

    public static CustomActivityDepositRaffleVolumeTable getInstance() {
        return new CustomActivityDepositRaffleVolumeTable();
    }
}
