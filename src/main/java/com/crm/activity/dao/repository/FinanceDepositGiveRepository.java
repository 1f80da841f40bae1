/*
 * Lists FinanceDepositGiveTable rows by login, platform, deposit status and note. One form locks
 * the rows and one only reads them.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.FinanceDepositGiveTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;

public interface FinanceDepositGiveRepository extends
        BaseRepository<FinanceDepositGiveTable> {

    /**
     * The notes argument binds to the note property. Every returned row stays write-locked until
     * the transaction commits.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    List<FinanceDepositGiveTable> findAllByLoginAndPlatformAndDepositStatusAndNote(Long login, String platform, Integer depositStatus, String notes);

    /**
     * Same filter without a lock, for reads that will not update the rows.
     */
    List<FinanceDepositGiveTable> getAllByLoginAndPlatformAndDepositStatusAndNote(Long login, String platform, Integer depositStatus, String notes);

}
