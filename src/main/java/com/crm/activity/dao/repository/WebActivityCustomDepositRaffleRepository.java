/*
 * Spring Data repository that, despite its name, stores the weekly deposit raffle rows. It has
 * write-locking reads by id or id list, an unlocked read by id, and an unlocked read of all rows
 * outside an id list.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebActivityCustomDepositRaffleWeekTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface WebActivityCustomDepositRaffleRepository extends BaseRepository<WebActivityCustomDepositRaffleWeekTable> {
    
    /**
     * Requires an active transaction; other lockers of this row wait until it ends.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    WebActivityCustomDepositRaffleWeekTable findFirstById(Long id);
    
    WebActivityCustomDepositRaffleWeekTable getFirstById(Long id);
    
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    List<WebActivityCustomDepositRaffleWeekTable> findAllByIdIn(List<Long> ids);
    
    /**
     * Unlocked; returns all rows whose id is outside the list.
     */
    List<WebActivityCustomDepositRaffleWeekTable> getAllByIdNotIn(List<Long> ids);
    
}
