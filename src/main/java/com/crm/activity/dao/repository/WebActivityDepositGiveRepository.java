/*
 * Reads WebActivityDepositGiveTable rows by id or by a batch of ids. Only the single-id form takes
 * a lock.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebActivityDepositGiveTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface WebActivityDepositGiveRepository extends BaseRepository<WebActivityDepositGiveTable> {
    /**
     * Pessimistic write lock held to transaction end, so it needs one.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    WebActivityDepositGiveTable findFirstById(Long id);

    /**
     * Unlocked batch read by id.
     */
    List<WebActivityDepositGiveTable> findAllByIdIn(List<Long> ids);

    WebActivityDepositGiveTable getFirstById(Long id);
}
