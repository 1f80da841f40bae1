/*
 * Reads WebActivitySurplusTable rows by id or by a batch of ids. A lock is available only for the
 * single id.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebActivitySurplusTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface WebActivitySurplusRepository extends BaseRepository<WebActivitySurplusTable> {

    /**
     * Pessimistic write lock until commit, so it needs an active transaction.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    WebActivitySurplusTable findFirstById(Long id);

    /**
     * Unlocked batch read by id.
     */
    List<WebActivitySurplusTable> findAllByIdIn(List<Long> ids);

    WebActivitySurplusTable getFirstById(Long id);

}
