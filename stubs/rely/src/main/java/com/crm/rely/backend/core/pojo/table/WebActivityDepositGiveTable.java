// Stands in for the shared library: the web_activity_deposit_give table.
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.entity.web.activity.deposit.WebActivityDepositGiveRuleEntity;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;

@Data
@Entity
@Table(name = "web_activity_deposit_give")
public class WebActivityDepositGiveTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String loginType;
    @Transient
    private List<WebActivityDepositGiveRuleEntity> rulelist;
}
