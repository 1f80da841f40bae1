/*
 * Declares lookups of deposit give table rows by login, platform, deposit status and a giveMode
 * string, plus a batch save of such rows.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.pojo.table.FinanceDepositGiveTable;

import java.util.List;

public interface FinanceDepositGiveService {

    /**
     * The find and get lookups share one parameter list, so only the method name selects between
     * them.
     */
    List<FinanceDepositGiveTable> findAllByLoginAndPlatformAndDepositStatusAndNote(Long login, String platform, Integer depositStatus, String giveMode);

    List<FinanceDepositGiveTable> getAllByLoginAndPlatformAndDepositStatusAndNote(Long login, String platform, Integer depositStatus, String giveMode);

    void save(List<FinanceDepositGiveTable> financeDepositGive);
}
