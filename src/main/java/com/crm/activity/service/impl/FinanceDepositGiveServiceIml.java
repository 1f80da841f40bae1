/*
 * Thin pass-through service over the deposit-give repository, offering two lookups by login,
 * platform, deposit status and note, plus a batch save. Only the find variant and save run inside
 * a transaction that also rolls back on checked exceptions; the get variant runs without one from
 * this class.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.repository.FinanceDepositGiveRepository;
import com.crm.activity.service.FinanceDepositGiveService;
import com.crm.rely.backend.core.pojo.table.FinanceDepositGiveTable;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class FinanceDepositGiveServiceIml implements FinanceDepositGiveService {

    @Autowired
    private FinanceDepositGiveRepository financeDepositGiveRepository;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<FinanceDepositGiveTable> findAllByLoginAndPlatformAndDepositStatusAndNote(Long Login, String platform, Integer depositStatus, String note) {
        return financeDepositGiveRepository.findAllByLoginAndPlatformAndDepositStatusAndNote(Login, platform, depositStatus, note);
    }

    @Override
    public List<FinanceDepositGiveTable> getAllByLoginAndPlatformAndDepositStatusAndNote(Long Login, String platform, Integer depositStatus, String note) {
        return financeDepositGiveRepository.getAllByLoginAndPlatformAndDepositStatusAndNote(Login, platform, depositStatus, note);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(List<FinanceDepositGiveTable> list) {
        // The whole list is saved in one call, so within the transaction either every row is
        // written or, on an exception, none is.
        financeDepositGiveRepository.save(list);
    }

}
