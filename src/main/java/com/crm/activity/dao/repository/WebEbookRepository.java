/*
 * Spring Data repository over ebook rows, with write-locking reads by id or id list, an unlocked
 * read by id, and an unlocked read of rows outside an id list.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebEbookTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface WebEbookRepository extends BaseRepository<WebEbookTable>{
    
    /**
     * Requires an active transaction; a concurrent locker of this row waits until it ends.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    WebEbookTable findFirstById(Long id);
    
    WebEbookTable getFirstById(Long id);
    
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    List<WebEbookTable> findAllByIdIn(List<Long> idList);
    
    /**
     * Unlocked; returns every row whose id is not in the list.
     */
    List<WebEbookTable> getAllByIdNotIn(List<Long> idList);
}
