/*
 * Reads deposit-give amount rows by customer id, id, id list or credit status. The get methods
 * read without locking. The find methods take a pessimistic write lock, which must run inside a
 * transaction and holds the rows until it ends.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityDepositGiveAmountTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityDepositGiveAmountRepository extends BaseRepository<CustomActivityDepositGiveAmountTable> {

    CustomActivityDepositGiveAmountTable getFirstByCustomId(Long customId);

    CustomActivityDepositGiveAmountTable getFirstById(Long id);

    /**
     * This is the locked form of getFirstByCustomId; with no ordering, which row comes first among
     * several matches is not fixed.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    CustomActivityDepositGiveAmountTable findFirstByCustomId(Long customId);

    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    CustomActivityDepositGiveAmountTable findFirstById(Long id);

    /**
     * Locks every listed row in one query.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityDepositGiveAmountTable> findAllByIdIn(List<Long> ids);

    /**
     * Locks every row with the given credit status, so a large status group holds many row locks
     * at once.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityDepositGiveAmountTable> findAllByCreditStatus(Integer creditStatus);
}
