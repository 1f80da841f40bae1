/*
 * Spring Data repository over two-percent-give amount rows. It has unlocked reads by id or custom
 * id, and write-locking reads by id, custom id, id list or status. Each lock lasts until the
 * calling transaction commits or rolls back, so two transactions cannot both hold the same rows.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityTwoPercentGiveAmountTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityTwoPercentGiveAmountRepository extends BaseRepository<CustomActivityTwoPercentGiveAmountTable> {
    
    CustomActivityTwoPercentGiveAmountTable getFirstByCustomId(Long id);
    
    CustomActivityTwoPercentGiveAmountTable getFirstById(Long id);
    
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityTwoPercentGiveAmountTable findFirstByCustomId(Long id);
    
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityTwoPercentGiveAmountTable findFirstById(Long id);
    
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityTwoPercentGiveAmountTable> findAllByIdIn(List<Long> idList);
    
    /**
     * Locks every row with the given credit status in one statement, however many rows that is.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityTwoPercentGiveAmountTable> findAllByCreditStatus(Integer status);
    
    /**
     * A row matches when either status equals its argument: with arguments 0 and 0, a row with
     * credit status 1 and balance status 0 is still selected and locked.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityTwoPercentGiveAmountTable> findAllByCreditStatusOrBalanceStatus(Integer creditStatus, Integer balanceStatus);
}
