/*
 * Spring Data repository over deposit raffle popup rows. It offers write-locking reads by id or id
 * list, an unlocked read by id, and an unlocked read of every row outside a given id list.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebActivityCustomDepositRafflePopupTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;

public interface WebActivityCustomDepositRafflePopupRepository extends BaseRepository<WebActivityCustomDepositRafflePopupTable> {
    
    /**
     * Requires a transaction; the lock is released only when it commits or rolls back.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    WebActivityCustomDepositRafflePopupTable findFirstById(Long id);
    
    WebActivityCustomDepositRafflePopupTable getFirstById(Long id);
    
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<WebActivityCustomDepositRafflePopupTable> findAllByIdIn(List<Long> ids);
    
    /**
     * Unlocked; returns all rows whose id is not in the list.
     */
    List<WebActivityCustomDepositRafflePopupTable> getAllByIdNotIn(List<Long> ids);
}
