/*
 * Reads WebActivityMonthlyTable rows by id or by a batch of ids. Only the single-id form locks.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebActivityMonthlyTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface WebActivityMonthlyRepository extends BaseRepository<WebActivityMonthlyTable> {

    /**
     * Pessimistic write lock until commit, so it must run inside a transaction.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    WebActivityMonthlyTable findFirstById(Long id);

    /**
     * Unlocked batch read by id.
     */
    List<WebActivityMonthlyTable> findAllByIdIn(List<Long> ids);

    WebActivityMonthlyTable getFirstById(Long id);

}
