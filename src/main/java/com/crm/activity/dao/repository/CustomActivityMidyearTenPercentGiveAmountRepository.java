/*
 * Derived-query repository for CustomActivityMidyearTenPercentGiveAmountTable rows, looked up by
 * id or customId, with batch queries by status. Methods with the find prefix take a pessimistic
 * write lock held until the caller's transaction ends. Methods with the get prefix read unlocked.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityMidyearTenPercentGiveAmountTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityMidyearTenPercentGiveAmountRepository extends BaseRepository<CustomActivityMidyearTenPercentGiveAmountTable> {
    CustomActivityMidyearTenPercentGiveAmountTable getFirstByCustomId(Long customId);

    CustomActivityMidyearTenPercentGiveAmountTable getFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityMidyearTenPercentGiveAmountTable findFirstByCustomId(Long customId);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityMidyearTenPercentGiveAmountTable findFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityMidyearTenPercentGiveAmountTable> findAllByIdIn(List<Long> ids);

    /**
     * Locks every row with the given creditStatus.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityMidyearTenPercentGiveAmountTable> findAllByCreditStatus(Integer creditStatus);

    /**
     * Or makes a single matching column enough. For example, arguments 1 and 2 return and lock a
     * row with creditStatus 3 and balanceStatus 2.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityMidyearTenPercentGiveAmountTable> findAllByCreditStatusOrBalanceStatus(Integer creditStatus, Integer balanceStatus);
}
