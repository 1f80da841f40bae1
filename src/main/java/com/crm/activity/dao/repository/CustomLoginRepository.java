/*
 * Spring Data repository of customer login rows. The get* methods read without a lock. The find*
 * methods lock with pessimistic write and must run in a transaction.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomLoginTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomLoginRepository extends BaseRepository<CustomLoginTable> {

    /**
     * Unlocked; returns the first row of the login, or null.
     */
    CustomLoginTable getFirstByLogin(Long login);

    /**
     * Matches only when the login belongs to that customer.
     */
    CustomLoginTable getFirstByCustomIdAndLogin(Long customId, Long login);

    /**
     * Empty list when the customer has no logins.
     */
    List<CustomLoginTable> getAllByCustomId(Long customId);

    /**
     * Locked by login, for callers that change the row.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomLoginTable findFirstByLogin(Long login);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomLoginTable findFirstById(Long id);

    /**
     * Locks the rows of every listed login.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomLoginTable> findAllByLoginIn(List<Long> logins);
}
