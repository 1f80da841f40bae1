/*
 * Derived-query repository for CustomActivityGiveAmountTable rows, looked up by id or customId,
 * with batch queries by status. Methods with the find prefix lock what they return for the rest of
 * the caller's transaction. Methods with the get prefix read without locking.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityGiveAmountTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityGiveAmountRepository extends BaseRepository<CustomActivityGiveAmountTable> {
    CustomActivityGiveAmountTable getFirstByCustomId(Long customId);

    CustomActivityGiveAmountTable getFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityGiveAmountTable findFirstByCustomId(Long customId);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityGiveAmountTable findFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityGiveAmountTable> findAllByIdIn(List<Long> ids);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityGiveAmountTable> findAllByCreditStatus(Integer creditStatus);

    /**
     * Or joins the two conditions, so a row qualifies when either column matches. For example,
     * with arguments 1 and 2, a row with creditStatus 1 and balanceStatus 0 is returned and
     * locked.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityGiveAmountTable> findAllByCreditStatusOrBalanceStatus(Integer creditStatus, Integer balanceStatus);
}
