/*
 * Reads WebActivityDollarTable rows by id or by a batch of ids. A locking form exists only for the
 * single id.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebActivityDollarTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface WebActivityDollarRepository extends BaseRepository<WebActivityDollarTable> {
    /**
     * Write lock held until the transaction ends, so an active transaction is required.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    WebActivityDollarTable findFirstById(Long id);

    /**
     * Unlocked batch read.
     */
    List<WebActivityDollarTable> findAllByIdIn(List<Long> ids);

    WebActivityDollarTable getFirstById(Long id);

}
