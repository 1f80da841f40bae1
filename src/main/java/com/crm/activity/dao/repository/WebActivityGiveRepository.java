/*
 * Spring Data repository over give activity rows, read either unlocked by id or write-locked by id
 * or id list.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebActivityGiveTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface WebActivityGiveRepository extends BaseRepository<WebActivityGiveTable> {
    
    /**
     * Unlocked read; returns null when the id has no row.
     */
    WebActivityGiveTable getFirstById(Long id);
    
    /**
     * Needs an active transaction; the lock lasts until it ends.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    WebActivityGiveTable findFirstById(Long id);
    
    /**
     * Locks every returned row together until the transaction ends.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    List<WebActivityGiveTable> findAllByIdIn(List<Long> idList);
}
